/*
 * Shows a modal three-tab configuration dialog whose fields are filled from the shared Chat.config
 * and written back to it when the dialog closes. open builds the widgets with createContents,
 * copies each non-null config value over the widget defaults, then runs an event loop until the
 * shell is disposed. Disposing the shell calls saveConfig through a dispose listener, which reads
 * every widget into Chat.config and ends with Chat.writeConfig. The getters return the live Text
 * widgets, so they hold widgets only after open has called createContents.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ConfigDlg extends Dialog {

	protected Object result;
	protected Shell shlConfiguration;
	private Text userId;
	private Text IP;
	private Text Latitude;
	private Text Longitude;

	private Button btnEmergency;
	private Button btnOnDuty;
	private Button btnOffDuty;

	public Text getUserId() {
		return userId;
	}

	public Text getIP() {
		return IP;
	}

	public Text getLatitude() {
		return Latitude;
	}

	public Text getLongitude() {
		return Longitude;
	}

	private Combo TimeZone;

	/**
	 * Copies widget contents into Chat.config and persists it; it reads the widgets, so it is
	 * called from the shell's dispose listener rather than after open returns.
	 */
	public void saveConfig() {
		Chat.config.setUserName(userId.getText());
		Chat.config.setTungstenIP(IP.getText());
		// Longitude is parsed first, so a non-numeric longitude such as "abc" leaves both
		// coordinates unchanged, while a bad latitude still stores the new longitude; either way
		// an error box is shown and the remaining settings are still saved.
		try {
			Chat.config.setLongitude(Double.parseDouble(Longitude.getText()));
			Chat.config.setLatitude(Double.parseDouble(Latitude.getText()));
		} catch (Exception e) {
			int style = SWT.OK | SWT.ICON_ERROR;
			MessageBox messageBox = new MessageBox(parent, style);
			messageBox.setMessage("Failed to send request to Tungsten. Check your configuration and network connection.");
			messageBox.open();
		}
		Chat.config.setTimeZone(TimeZone.getText());

		// Radio buttons in one group are mutually exclusive, so normally exactly one of these
		// checks sets the manner; the strings must match those compared in open.
		if (btnEmergency.getSelection()) {
			Chat.config.setManner("Emergency");
		}
		if (btnOnDuty.getSelection()) {
			Chat.config.setManner("On Duty");
		}
		if (btnOffDuty.getSelection())
			Chat.config.setManner("Off Duty");
		Chat.writeConfig();
	}

	/**
	 * Kept so saveConfig can parent its error box on the caller's shell.
	 */
	private Shell parent;

	/**
	 * Create the dialog.
	 */
	public ConfigDlg(Shell parent, int style) {
		super(parent, style);
		this.parent = parent;
		setText("SWT Dialog");
	}

	public ConfigDlg(Shell parent) {
		super(parent);
		this.parent = parent;
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Widgets must exist before config values can be copied into them; a null config value
		// leaves the default text set in createContents.
		createContents();
		if (Chat.config.getUserName() != null)
			userId.setText(Chat.config.getUserName());
		if (Chat.config.getTungstenIP() != null)
			IP.setText(Chat.config.getTungstenIP());

		if (Chat.config.getLatitude() != null)
			Latitude.setText(Chat.config.getLatitude().toString());
		if (Chat.config.getLongitude() != null)
			Longitude.setText(Chat.config.getLongitude().toString());
		if (Chat.config.getTimeZone() != null)
			TimeZone.setText(Chat.config.getTimeZone());
		// Any manner other than "Emergency" or "On Duty" selects Off Duty, while a null manner
		// keeps the Emergency default from createContents.
		if (Chat.config.getManner() != null) {
			if (Chat.config.getManner().equals("Emergency")) {
				btnEmergency.setSelection(true);
				btnOnDuty.setSelection(false);
				btnOffDuty.setSelection(false);
			} else if (Chat.config.getManner().equals("On Duty")) {
				btnEmergency.setSelection(false);
				btnOnDuty.setSelection(true);
				btnOffDuty.setSelection(false);
			} else {
				btnEmergency.setSelection(false);
				btnOnDuty.setSelection(false);
				btnOffDuty.setSelection(true);
			}
		}
		shlConfiguration.open();
		shlConfiguration.layout();
		// Runs a local event loop, so open returns only after the dialog has been disposed and its
		// dispose listener has saved the config.
		Display display = getParent().getDisplay();
		while (!shlConfiguration.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlConfiguration = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		// Saving on dispose means every way of closing the dialog, including the title-bar close
		// button, stores the current entries.
		shlConfiguration.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				saveConfig();
			}
		});
		shlConfiguration.setSize(211, 174);
		shlConfiguration.setText("Configuration");
		// FillLayout stretches the tab folder over the whole shell; the controls inside each tab
		// are placed with fixed pixel bounds instead.
		shlConfiguration.setLayout(new FillLayout(SWT.HORIZONTAL));

		TabFolder tabFolder = new TabFolder(shlConfiguration, SWT.NONE);

		TabItem tbtmNewItem = new TabItem(tabFolder, SWT.NONE);
		tbtmNewItem.setText("Auth");

		Composite composite = new Composite(tabFolder, SWT.NONE);
		tbtmNewItem.setControl(composite);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setBounds(10, 32, 66, 15);
		lblNewLabel.setText("User name");

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setBounds(10, 80, 66, 15);
		lblNewLabel_1.setText("Tungsten IP");

		userId = new Text(composite, SWT.BORDER);
		userId.setBounds(85, 29, 106, 21);

		IP = new Text(composite, SWT.BORDER);
		IP.setText("203.0.113.10");
		IP.setBounds(85, 77, 106, 21);

		TabItem tbtmNewItem_1 = new TabItem(tabFolder, SWT.NONE);
		tbtmNewItem_1.setText("Context");

		Composite composite_1 = new Composite(tabFolder, SWT.NONE);
		tbtmNewItem_1.setControl(composite_1);

		Label lblNewLabel_2 = new Label(composite_1, SWT.NONE);
		lblNewLabel_2.setBounds(10, 13, 55, 15);
		lblNewLabel_2.setText("Latitude");

		Label lblNewLabel_3 = new Label(composite_1, SWT.NONE);
		lblNewLabel_3.setBounds(10, 53, 55, 15);
		lblNewLabel_3.setText("Longitude");

		Label lblNewLabel_4 = new Label(composite_1, SWT.NONE);
		lblNewLabel_4.setBounds(10, 90, 55, 15);
		lblNewLabel_4.setText("TimeZone");

		Latitude = new Text(composite_1, SWT.BORDER);
		Latitude.setText("41.787764");
		Latitude.setBounds(82, 10, 105, 21);

		Longitude = new Text(composite_1, SWT.BORDER);
		Longitude.setText("-87.598064");
		Longitude.setBounds(82, 47, 105, 21);

		// Created without SWT.READ_ONLY, so the combo also accepts typed text, and a value such as
		// "GMT+5:30" is saved exactly as typed.
		TimeZone = new Combo(composite_1, SWT.NONE);
		TimeZone.setItems(new String[] { "GMT-11:00", "GMT-10:00",
				"GMT-9:00", "GMT-8:00", "GMT-7:00", "GMT-6:00", "GMT-5:00",
				"GMT-4:00", "GMT-3:00", "GMT-2:00", "GMT-1:00", "GMT:00",
				"GMT+1:00", "GMT+2:00", "GMT+3:00", "GMT+4:00", "GMT+5:00",
				"GMT+6:00", "GMT+7:00", "GMT+8:00", "GMT+9:00", "GMT+10:00",
				"GMT+11:00", "GMT+12:00" });
		TimeZone.setBounds(82, 87, 105, 23);
		TimeZone.setText("GMT-5:00");

		TabItem tbtmNewItem_2 = new TabItem(tabFolder, SWT.NONE);
		tbtmNewItem_2.setText("Answer Manners");

		Composite composite_2 = new Composite(tabFolder, SWT.NONE);
		tbtmNewItem_2.setControl(composite_2);

		Group group = new Group(composite_2, SWT.NONE);
		group.setBounds(10, 10, 177, 98);

		btnEmergency = new Button(group, SWT.RADIO);
		// Default selection, kept when the config holds no manner.
		btnEmergency.setSelection(true);
		btnEmergency.setBounds(10, 10, 90, 16);
		btnEmergency.setText("Emergency");

		btnOnDuty = new Button(group, SWT.RADIO);
		btnOnDuty.setText("On Duty");
		btnOnDuty.setBounds(10, 32, 90, 16);

		btnOffDuty = new Button(group, SWT.RADIO);
		btnOffDuty.setText("Off Duty");
		btnOffDuty.setBounds(10, 54, 90, 16);

	}
}
