/*
 * Runs a desktop chat window that posts each typed question as JSON to a remote HTTP service and
 * appends the answer to a read-only transcript. On the first window activation, and again after
 * each config edit, it loads settings from a JSON file with readConfig and posts a context map
 * with sendContext; if the file cannot be read, it calls editConfig instead. send starts sendText
 * on a background thread and polls it with a display timer. The shared question field keeps it to
 * one outstanding question at a time. Each finished exchange is added to a bounded log, which the
 * Complain menu item packages into a report.
 */
import com.motorolasolutions.bigdata.vip.common.ClientRequest;
import com.motorolasolutions.bigdata.vip.common.ClientRequest.Settings;
import com.motorolasolutions.bigdata.vip.common.ClientRequest.Speech;
import com.motorolasolutions.bigdata.vip.common.ClientResponse;
import com.motorolasolutions.vip.datatypes.names.DataFieldName;
import com.motorolasolutions.vip.utils.JsonMapper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import logger.Config;
import logger.LoggingAccessPoint;
import logger.Report;
import logger.Report.ChatLog;
import logger.Report.ChatLog.ChatLogItem;

import org.apache.log4j.BasicConfigurator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// TODO:
//
// Check the visibility/protection modifiers of this code.

public class Chat
{
	// The shell
	protected Shell shlTungstenChat;

	// Dialogs
	protected ConfigDlg configDlg;
	/**
	 * Opened from the transcript's context menu; its open returns true only when the user pressed
	 * Send.
	 */
	protected Complain complainDlg;
	
	/**
	 * Single-line input box; send moves its content into question and clears it.
	 */
	private Text text;
	/**
	 * Toggled by the context menu; when true, the raw server response is also appended to the
	 * transcript.
	 */
	private boolean debug = false;
	/**
	 * Recent exchanges, oldest first, trimmed to MAX_LOG_SIZE in the timer's finally block.
	 */
	private List<ChatLogItem> log = new ArrayList<ChatLogItem>();
	
	/**
	 * Exchange in flight: created by send, filled in by the timer when the response arrives, then
	 * appended to log.
	 */
	private ChatLogItem lastMessage;
	
	// Set once an activation has read the config and tried to post its context; editing the config clears it
	private boolean configChecked = false;
	
	// Loaded from CONFIG_PATH
	public static Config config = new Config();
	/**
	 * Relative path, so it is resolved against the process working directory.
	 */
	private static final String CONFIG_PATH = "config.txt";
	
	/**
	 * With 3, the fourth completed exchange pushes out the first, so a complaint carries at most
	 * the last three.
	 */
	public static final int MAX_LOG_SIZE = 3;



	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Gives log4j a default console setup before any UI is built.
		BasicConfigurator.configure();
		try
		{
			Chat window = new Chat();
			// Blocks in the SWT event loop until the main shell is disposed.
			window.open();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Helper functions to config data
	
	public static boolean readConfig()
	{
		try
		{
			// Replaces the static config wholesale; on failure the previous config object stays in
			// place.
			config = JsonMapper.MAPPER.readValue(new File(CONFIG_PATH), Config.class);
			return true;
		}
		catch(Exception e)
		{
			// Any failure, such as a missing file or malformed JSON, is reported as false, and the
			// activation handler then calls editConfig.
			return false;			
		}
	}

	
	/**
	 * Serializes the current static config to the same file; any error is reported as false rather
	 * than thrown.
	 */
	public static boolean writeConfig()
	{
		try
		{
			JsonMapper.MAPPER.writeValue(new File(CONFIG_PATH), config);
			return true;
		}
		catch(Exception e)
		{
			return false;			
		}
	}
	

	/**
	 * Open the window.
	 */
	public void open()
	{
		Display display = Display.getDefault();
		createContents();
		// The dialogs are built after createContents because they need the main shell as their
		// parent.
		configDlg = new ConfigDlg(shlTungstenChat, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		complainDlg = new Complain(shlTungstenChat, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		shlTungstenChat.open();
		shlTungstenChat.layout();
		// Standard SWT loop: dispatch pending events, sleep when there are none, and stop once the
		// shell is disposed.
		while (!shlTungstenChat.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}
	
	public void editConfig()
	{
		configDlg.open();
		// Clearing the flag makes the next activation of the main shell re-read the config and
		// post the context again.
		configChecked = false;
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
	{
		shlTungstenChat = new Shell();
		shlTungstenChat.addShellListener(new ShellAdapter()
		{
			@Override
			public void shellActivated(ShellEvent e)
			{
				// Closing a dialog or message box activates the window again
				if(configChecked)
					return;
				// Set before any work, because the message box or dialog opened below reactivates
				// the shell when it closes, and that must not start a second check.
				configChecked = true;
				
				if(!readConfig())
					editConfig();
				else
				{
					// Stays false if sendContext throws, so the finally block still shows the
					// error box.
					boolean sent = false;
					
					try
					{
						sent = sendContext();
					}
					catch(Exception e1)
					{
						//TODO Log this
					}
					finally
					{
						// Inform user of results
						if(!sent)
						{
							int style = SWT.ICON_ERROR | SWT.OK;
							MessageBox messageBox = new MessageBox(shlTungstenChat, style);
	
							messageBox.setMessage("Failed to connect to Tungsten. Check your configuration and network connection.");
							messageBox.open();
						}
					}
				}
			}
		});
		shlTungstenChat.setSize(664, 553);
		shlTungstenChat.setText("Tungsten chat");
		shlTungstenChat.setLayout(new GridLayout(1, false));
		
		// Dialog is the transcript widget; it fills the space above the input row.
		Dialog = new Text(shlTungstenChat, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		Dialog.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Cancels every key unless the modifier state is exactly Ctrl and the key is c.
				// The transcript stays copyable but not editable by typing; Ctrl+Shift+C is
				// blocked too. Text set from code is unaffected.
				if(e.stateMask != SWT.CTRL || e.keyCode != 'c')
					e.doit = false;
			}
		});
		Dialog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Menu menu = new Menu(Dialog);
		Dialog.setMenu(menu);
		
		MenuItem debugViewItem = new MenuItem(menu, SWT.CHECK);
		debugViewItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Only responses that arrive after the toggle are affected.
				debug = !debug;
			}
		});
		debugViewItem.setText("Debug view");
		
		MenuItem clearChatItem = new MenuItem(menu, SWT.NONE);
		clearChatItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Clears only the visible transcript; log is left intact, so a later complaint
				// still includes earlier exchanges.
				Dialog.setText("");
			}
		});
		clearChatItem.setText("Clear chat");
		
		MenuItem complainItem = new MenuItem(menu, SWT.NONE);
		complainItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// False when the user cancels or closes the complaint dialog, so nothing is sent.
				boolean send = complainDlg.open();
				if(!send) return;
				
				Report report = new Report();
				report.setUserId(config.getUserName());
				report.setComment(complainDlg.comment);
				
				ChatLog chatLog = new ChatLog();
				// Copies log into an array in its order, oldest first; an empty log gives a
				// zero-length array.
				ChatLogItem[] items = new ChatLogItem[log.size()];
				
				int i = 0;
				for(ChatLogItem item: log) items[i++] = item;
				chatLog.setItems(items);
				
				report.setChatLog(chatLog);
				
				try
				{
					// The whole report is serialized to a JSON string and sent with the current
					// time in milliseconds; any exception is swallowed.
					LoggingAccessPoint.sendMessage("TungstenChat", config.getUserName(), "complaint",
							String.valueOf(System.currentTimeMillis()), config.getTimeZone(), "INFO",
							JsonMapper.MAPPER.writeValueAsString(report));
				}
				catch(Exception e1)
				{
					//TODO Log this
				}
			}
		});
		complainItem.setText("Complain");
		
		Composite inputComposite = new Composite(shlTungstenChat, SWT.NONE);
		GridLayout inputLayout = new GridLayout(2, false);
		inputLayout.marginWidth = 0;
		inputComposite.setLayout(inputLayout);
		
		GridData inputLayoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1);
		inputLayoutData.widthHint = 639;
		inputLayoutData.heightHint = 37;
		inputComposite.setLayoutData(inputLayoutData);
		
		text = new Text(inputComposite, SWT.BORDER);
		text.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Enter in the input box submits, the same as the Send button.
				if(e.keyCode == SWT.CR)
					send();
			}
		});
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Button sendButton = new Button(inputComposite, SWT.NONE);
		// Listens for mouse press rather than button selection, so sending fires as soon as the
		// button is pressed.
		sendButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDown(MouseEvent e)
			{
				send();
			}
		});
		sendButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		sendButton.setText("Send");
		
		Menu menuBar = new Menu(shlTungstenChat, SWT.BAR);
		shlTungstenChat.setMenuBar(menuBar);
		
		MenuItem configItem = new MenuItem(menuBar, SWT.NONE);
		configItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				editConfig();
			}
		});
		configItem.setText("Config");
	}
	
	private void addline(String line)
	{
		// Rewrites the whole text with the new entry and a blank line after it, then scrolls so
		// the last line is at the top.
		String t = Dialog.getText();
		t = t + line + "\r\n\r\n";
		Dialog.setText(t);
		Dialog.setTopIndex(Dialog.getLineCount() - 1);
	}
	
	/**
	 * Doubles as a busy flag: non-empty while a request is outstanding, reset to "" by the timer
	 * once the response is handled.
	 */
	public String question = "";
	private Text Dialog;
	
	// Function to compose and send a dialog entry
	private void send()
	{
		// One question at a time: while an answer is awaited, the next question stays in the input
		if(!question.isEmpty())
			return;
		
		question = text.getText();

		// Empty input returns with question still "", so no busy state is left behind.
		if(question.isEmpty())
			return;
		else
			text.setText("");

		addline(config.getUserName() + "> " + question);
		
		lastMessage = new ChatLogItem();
		lastMessage.setConfig(config);
		lastMessage.setQuestion(question);
		
		// The request runs on a thread of its own, so that the window keeps working while it waits
		final FutureTask<String> request = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				// Reads the question field when the thread runs; the field is not reset until the
				// timer's finally block, so it still holds this question.
				return sendText(question);
			}
		});
		new Thread(request).start();
		
		Runnable timer = new Runnable()
		{
			@Override
			public void run()
			{
				// timerExec runs this on the display thread, so the widget calls below happen
				// there; it re-arms itself every 100 ms until the request finishes.
				if(!request.isDone())
				{
					Display.getDefault().timerExec(100, this);
					return;
				}
				
				try
				{
					// Does not block because isDone is already true; it throws ExecutionException
					// if sendText threw, for example while encoding the user name before its try
					// block.
					String response = request.get();
					
					lastMessage.setResponse(response);
					if(debug)
						addline(response);
					
					ClientResponse cr = new ClientResponse();
					boolean responseOk = true;
					
					// Three outcomes become a failure: a null response from sendText, JSON that
					// does not map to ClientResponse, and a missing or empty answer.
					if(response == null)
						responseOk = false;
					else
						try
						{
							cr = JsonMapper.MAPPER.readValue(response, ClientResponse.class);
						}
						catch(Exception ee)
						{
							responseOk = false;
						}
					
					if(cr == null || cr.getAnswer() == null || cr.getAnswer().isEmpty())
						responseOk = false;

					// Fallback shown in the transcript whenever responseOk ends up false.
					String answer = "Something went wrong";
					
					if(responseOk)
						answer = cr.getAnswer();
					
					lastMessage.setAnswer(answer);
					addline("Edo> " + answer);
				}
				catch(Exception e)
				{
					int style = SWT.ICON_ERROR | SWT.OK;
					MessageBox messageBox = new MessageBox(shlTungstenChat, style);
					
					messageBox.setMessage("Failed to send request to Tungsten. Check your configuration and network connection.");
					messageBox.open();
				}
				finally
				{
					// Clean and populate log
					
					question = "";
					// Runs even after an exception, so the exchange is logged with whatever parts
					// were set; if the log then holds 4 items, item 0 is removed and 3 remain.
					log.add(lastMessage);
					if(log.size() > MAX_LOG_SIZE) log.remove(0);
				}
			}
		};
		Display.getDefault().timerExec(100, timer);
	}
	
	// Helper function to send text
	private String sendText(String question) throws IOException
	{
		// Host comes from the config and the URL-encoded user name forms a path segment; the port
		// and the final segment are fixed literals.
		String url = "http://" + config.getTungstenIP() + ":8782/message/" + URLEncoder.encode(config.getUserName(), "UTF-8") + "/" + "1234567890";
		HttpURLConnection urlConnection = null;
		String response = null;
		
		try
		{
			ClientRequest cr = new ClientRequest();
			
			Settings set = new Settings();
			// Language is fixed to "en"; the timezone comes from the config. The request carries a
			// single speech entry with confidence 1.0.
			set.setLang("en");
			set.setTimezone(config.getTimeZone());
			cr.setSettings(set);
			
			Speech[] s = new Speech[1];
			s[0] = new Speech();
			s[0].setQuery(question);
			s[0].setConfidence(1.0f);
			cr.setSpeech(s);
			
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setDoOutput(true);
			// The JSON body is written after connect; the response is only read once the stream is
			// closed.
			urlConnection.connect();
						
			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

			out.write(JsonMapper.MAPPER.writeValueAsBytes(cr));
			
			out.flush();
			out.close();
			
			response = readResponse(urlConnection);
		}
		catch(Exception e)
		{
			// Any failure becomes null, which the timer turns into the generic fallback answer.
			return null;
		}
		finally
		{
			// Runs on both the success path and the null return.
			if(urlConnection != null)
				urlConnection.disconnect();
		}
		
		return response;
	}
	
	// Helper function to send context
	private boolean sendContext() throws IOException
	{
		// Context endpoint on its own fixed port; only the user name goes into the path.
		String url = "http://" + config.getTungstenIP() + ":8779/context/SITUATIONAL/" + URLEncoder.encode(config.getUserName(), "UTF-8");
		HttpURLConnection urlConnection = null;
		String response = null;
		
		try
		{
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setDoOutput(true);
			urlConnection.connect();
						
			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

			Map<DataFieldName, String> dfMap = new HashMap<DataFieldName, String>();
			
			// Fields from the config, forward
			dfMap.put(DataFieldName.LONGITUDE, config.getLongitude().toString());
			// toString on an unset config value throws NullPointerException, which is caught below
			// and reported as false.
			dfMap.put(DataFieldName.LATITUDE, config.getLatitude().toString());
			dfMap.put(DataFieldName.TIMEZONE, config.getTimeZone().toString());

			// Derived parameters
			if(config.getManner().equals("Emergency"))
			{
				dfMap.put(DataFieldName.FORMALITY_VALUE, "1.0");
				dfMap.put(DataFieldName.FORMALITY_WEIGHT, "0.6");

				dfMap.put(DataFieldName.DETAIL_VALUE, "-1.0");
				dfMap.put(DataFieldName.DETAIL_WEIGHT, "1.0");

				dfMap.put(DataFieldName.SENTIMENT_VALUE, "0.0");
				dfMap.put(DataFieldName.SENTIMENT_WEIGHT, "0.0");
			}
			else if(config.getManner().equals("On Duty"))
			{
				dfMap.put(DataFieldName.FORMALITY_VALUE, "0.8");
				dfMap.put(DataFieldName.FORMALITY_WEIGHT, "0.4");

				dfMap.put(DataFieldName.DETAIL_VALUE, "0.9");
				dfMap.put(DataFieldName.DETAIL_WEIGHT, "0.9");

				dfMap.put(DataFieldName.SENTIMENT_VALUE, "0.0");
				dfMap.put(DataFieldName.SENTIMENT_WEIGHT, "0.0");				
			}
			else
			{
				dfMap.put(DataFieldName.FORMALITY_VALUE, "-1.0");
				dfMap.put(DataFieldName.FORMALITY_WEIGHT, "0.8");

				dfMap.put(DataFieldName.DETAIL_VALUE, "-0.1");
				dfMap.put(DataFieldName.DETAIL_WEIGHT, "0.3");

				dfMap.put(DataFieldName.SENTIMENT_VALUE, "0.0");
				dfMap.put(DataFieldName.SENTIMENT_WEIGHT, "0.0");
			}

			// Fixed values
			dfMap.put(DataFieldName.CRITERIA_COUNT, String.valueOf(50));
			dfMap.put(DataFieldName.CRITERIA_TYPE, "CRITERIA_NEW_CRITERIA");
			dfMap.put(DataFieldName.CRITERIA_ORDER, "CRITERIA_ORDER_LAST");
			
			dfMap.put(DataFieldName.SOUND_LEVEL, String.valueOf(50));
			dfMap.put(DataFieldName.BATTERY_LEVEL, String.valueOf(50));
			dfMap.put(DataFieldName.BRIGHTNESS_LEVEL, String.valueOf(50));
			dfMap.put(DataFieldName.EMERGENCY, Boolean.toString(false));
			
			out.write(JsonMapper.MAPPER.writeValueAsBytes(dfMap));
			
			out.flush();
			out.close();
			
			response = readResponse(urlConnection);
		}
		catch(Exception e)
		{
			return false;
		}
		finally
		{
			if(urlConnection != null)
				urlConnection.disconnect();
		}
		
		// Success only means a body was read; its content is not inspected. An HTTP error status
		// makes getInputStream throw, which ends in false.
		if(response != null)
			return true;
		else
			return false;
	}

	// Helper function to read response from the connection into a string
	private String readResponse(HttpURLConnection urlConnection) throws IOException
	{
		// Dodgy way to grab the encoding
		String encoding = "UTF-8";
		// Example: "application/json; charset=UTF-8" is lowercased and split on ";", and "
		// charset=utf-8" yields "utf-8", the text after the last "=". Without a charset part,
		// UTF-8 is used.
		String contentType = urlConnection.getContentType();

		if(contentType != null && contentType.length() > 0)
		{
			String content[] = contentType.toLowerCase(Locale.ENGLISH).split(";");
			for(String c : content)
			{
				if(c.trim().startsWith("charset"))
				{
					encoding = c.substring(c.lastIndexOf("=") + 1);
					break;
				}
			}
		}

		// Read
		BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), encoding));
		StringBuilder sb = new StringBuilder();
		String s;
		// readLine drops line terminators, so a multi-line body is joined into one line.
		while((s = in.readLine()) != null)
			sb.append(s);
		in.close();
		return sb.toString();
	}
}
