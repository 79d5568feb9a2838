/*
 * Modal dialog that asks for an optional comment before a complaint is sent. open builds a fresh
 * shell each time and runs a nested event loop until that shell is disposed. It returns true only
 * if Send was pressed, and leaves the entered text in the public comment field for the caller.
 */
import logger.LoggingAccessPoint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class Complain extends Dialog
{
	protected Object result;
	protected Shell shlSendComplaint;
	private Text text;
	/**
	 * Set to true only by the Send button; open resets it on each call.
	 */
	boolean send = false;
	
	/**
	 * Read by the caller after open returns; stays "" when the dialog is cancelled or closed.
	 */
	public String comment;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Complain(Shell parent, int style)
	{
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open()
	{
		// Reset on every call so a previous opening's choice and text do not carry over.
		comment = "";
		send = false;
		// Closing disposes the shell, so the widgets are rebuilt on each opening.
		createContents();
		shlSendComplaint.open();
		shlSendComplaint.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until Send, Cancel or the window's close button disposes the shell.
		while (!shlSendComplaint.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		
		return send;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents()
	{
		shlSendComplaint = new Shell(getParent(), getStyle());
		shlSendComplaint.setSize(465, 300);
		shlSendComplaint.setText("Send complaint");
		
		Button btnSend = new Button(shlSendComplaint, SWT.NONE);
		btnSend.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						send = true;
						// Read before close, because the text widget is disposed along with the
						// shell.
						comment = text.getText();
						
						LoggingAccessPoint.sendMessage(
								"TungstenChat",
								"sourceid",
								"tag",
								"timestamp",
								"timezone",
								"loglevel",
								"event");
					
						// Disposes the shell, which ends the loop in open and makes it return
						// true.
						shlSendComplaint.close();
					}
				});
		btnSend.setBounds(10, 217, 115, 45);
		btnSend.setText("Send");
		
		Button btnCancel = new Button(shlSendComplaint, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						// Leaves send false, so open returns false and the caller sends nothing.
						shlSendComplaint.close();
					}
				});
		btnCancel.setBounds(333, 217, 115, 45);
		btnCancel.setText("Cancel");
		
		Label lblWarning = new Label(shlSendComplaint, SWT.WRAP);
		lblWarning.setText("You are about to send a complaint about the dialog between you and Tungsten. The last portion of the dialog would be sent.");
		lblWarning.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		lblWarning.setBounds(10, 17, 438, 62);
		
		Label lblComment = new Label(shlSendComplaint, SWT.WRAP);
		lblComment.setText("Comment:");
		lblComment.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		lblComment.setBounds(10, 81, 327, 29);
		
		text = new Text(shlSendComplaint, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		text.setBounds(10, 111, 439, 88);

	}
}
