import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import logger.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs in target/ (see pom.xml) against the stand-ins on 127.0.0.1.
public class ChatTest
{
	/**
	 * runUntil and whenOpen make progress only while this Display dispatches on the test thread.
	 */
	private static final Display display = Display.getDefault();

	private Chat chat;
	private Text dialog;
	private Text input;

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		// Started once per class because both servers bind fixed ports and are never stopped;
		// starting them again in the same JVM would fail to bind.
		TungstenServer.main(new String[0]);
		LoggingServer.main(new String[0]);
	}

	@Before
	public void createWindow()
	{
		// Without config.txt, readConfig in configDialogKeepsItsValuesInConfigTxt can only succeed
		// on what the dialog just wrote.
		new File("config.txt").delete();
		// Chat.config is static, so it is reset here rather than inherited from the previous test.
		Chat.config = new Config();
		chat = new Chat();
		chat.createContents();
		chat.configDlg = new ConfigDlg(chat.shlTungstenChat, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		chat.complainDlg = new Complain(chat.shlTungstenChat, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// all walks the tree depth-first in child order, so the first Text is the conversation and
		// the second the question box. Reordering the layout would swap them.
		dialog = all(chat.shlTungstenChat, Text.class).get(0);
		input = all(chat.shlTungstenChat, Text.class).get(1);
	}

	@After
	public void disposeWindow()
	{
		chat.shlTungstenChat.dispose();
	}

	@Test
	public void startWithoutConfigOpensConfigDialog()
	{
		List<String> window = new ArrayList<String>();
		// Queued before Chat.main because main blocks in the dialog. The action records whether
		// the main window was already visible behind the dialog, then disposes that window.
		whenOpen("Configuration", config ->
		{
			Shell parent = (Shell) config.getParent();
			window.add(parent.getText() + (parent.isVisible() ? " shown" : " hidden"));
			parent.dispose();
		});
		Chat.main(new String[0]);
		assertEquals("[Tungsten chat shown]", window.toString());
	}

	@Test
	public void configDialogKeepsItsValuesInConfigTxt()
	{
		whenOpen("Configuration", config ->
		{
			chat.configDlg.getUserId().setText("alice");
			chat.configDlg.getIP().setText("127.0.0.1");
			chat.configDlg.getLatitude().setText("1.5");
			chat.configDlg.getLongitude().setText("-2.25");
			all(config, Combo.class).get(0).setText("GMT+1:00");
			// setSelection does not clear the other radio buttons of a group, so Emergency is
			// cleared by hand before On Duty is chosen.
			button(config, "Emergency").setSelection(false);
			button(config, "On Duty").setSelection(true);
			config.close();
		});
		// The first menu bar item opens the configuration dialog. This call returns once the
		// action above closes it.
		chat.shlTungstenChat.getMenuBar().getItem(0).notifyListeners(SWT.Selection, new Event());

		// A new Config shows the values come back from config.txt, not from the object the dialog
		// edited.
		Chat.config = new Config();
		assertTrue(Chat.readConfig());
		assertEquals("alice", Chat.config.getUserName());
		assertEquals("127.0.0.1", Chat.config.getTungstenIP());
		assertEquals(1.5, Chat.config.getLatitude(), 0);
		assertEquals(-2.25, Chat.config.getLongitude(), 0);
		assertEquals("GMT+1:00", Chat.config.getTimeZone());
		assertEquals("On Duty", Chat.config.getManner());
	}

	@Test
	public void activationPostsContextFollowingTheMannerOnceForEachConfig()
	{
		// Each row is a manner followed by the FORMALITY_VALUE and DETAIL_VALUE strings its
		// context post must carry; for Off Duty these are -1.0 and -0.1.
		String[][] expected = { { "Emergency", "1.0", "-1.0" }, { "On Duty", "0.8", "0.9" }, { "Off Duty", "-1.0", "-0.1" } };
		for(String[] manner : expected)
		{
			// configure rewrites every field, so only the manner differs between rounds.
			configure("127.0.0.1").setManner(manner[0]);
			whenOpen("Configuration", Shell::close);
			chat.shlTungstenChat.getMenuBar().getItem(0).notifyListeners(SWT.Selection, new Event());
			chat.shlTungstenChat.notifyListeners(SWT.Activate, new Event());
			// remove rather than get, so the check after the second Activate sees null unless a
			// new post arrived.
			Map<String, String> context = TungstenServer.contexts.remove("alice");
			assertEquals(manner[0], manner[1], context.get("FORMALITY_VALUE"));
			assertEquals(manner[0], manner[2], context.get("DETAIL_VALUE"));
			// The 41.5 set by configure arrives as a string because the server reads the body as a
			// map of strings.
			assertEquals("41.5", context.get("LATITUDE"));

			chat.shlTungstenChat.notifyListeners(SWT.Activate, new Event());
			assertNull(TungstenServer.contexts.get("alice"));
		}
	}

	@Test
	public void enterAndSendButtonEachShowQuestionAndAnswer()
	{
		configure("127.0.0.1");
		ask("hello there", true);
		ask("how are you", false);
		// .+ matches whichever prefix the server puts before the echoed question, which depends on
		// whether a context for alice is stored.
		assertTrue(dialog.getText(), dialog.getText().matches(
				"alice> hello there\r\n\r\nEdo> .+ hello there\r\n\r\nalice> how are you\r\n\r\nEdo> .+ how are you\r\n\r\n"));
	}

	@Test
	public void windowKeepsWorkingWhileTheAnswerIsAwaited() throws Exception
	{
		// Takes the connection but never answers
		try(ServerSocket silent = new ServerSocket(8782, 1, InetAddress.getByName("127.0.0.3")))
		{
			configure("127.0.0.3");
			input.setText("still there");
			input.notifyListeners(SWT.KeyDown, enter());
			long end = System.currentTimeMillis() + 1000;
			// A second of dispatching shows the UI thread is not held by the pending request.
			runUntil(() -> System.currentTimeMillis() > end);
			assertEquals("alice> still there\r\n\r\n", dialog.getText());
			input.setText("next one");
			input.notifyListeners(SWT.KeyDown, enter());
			// The text stays in the box: no new question is taken while one is awaited.
			assertEquals("next one", input.getText());
		}
		// Leaving the try closes the silent socket, which breaks the pending connection.
		runUntil(() -> dialog.getText().contains("Edo> "));
		assertEquals("alice> still there\r\n\r\nEdo> Something went wrong\r\n\r\n", dialog.getText());
	}

	@Test
	public void noServerAnsweringShowsSomethingWentWrong()
	{
		configure("127.0.0.2");
		ask("anybody there", true);
		assertEquals("alice> anybody there\r\n\r\nEdo> Something went wrong\r\n\r\n", dialog.getText());
	}

	@Test
	public void emptyInputSendsNothing()
	{
		configure("127.0.0.1");
		input.notifyListeners(SWT.KeyDown, enter());
		// Half a second of dispatching gives any request time to show in the dialog.
		long end = System.currentTimeMillis() + 500;
		runUntil(() -> System.currentTimeMillis() > end);
		assertEquals("", dialog.getText());
	}

	@Test
	public void debugViewShowsRawResponseAndClearChatEmptiesTheChat()
	{
		configure("127.0.0.1");
		// Context menu of the conversation: item 0 switches to the raw view, item 1 clears the
		// chat and item 2 opens the complaint dialog.
		MenuItem[] items = dialog.getMenu().getItems();
		items[0].notifyListeners(SWT.Selection, new Event());
		ask("debug me", true);
		// The raw view shows the JSON that TungstenServer writes for ClientResponse.
		assertTrue(dialog.getText(), dialog.getText().contains("{\"answer\":\""));
		items[1].notifyListeners(SWT.Selection, new Event());
		assertEquals("", dialog.getText());
	}

	@Test
	public void complaintSendsCommentAndLastExchangesCancelSendsNothing() throws Exception
	{
		configure("127.0.0.1");
		// After four exchanges, the report must carry the second to the fourth and not the first.
		for(String question : new String[] { "first", "second", "third", "fourth" })
			ask(question, true);
		LoggingServer.messages.clear();
		MenuItem complain = dialog.getMenu().getItem(2);

		whenOpen("Send complaint", dlg ->
		{
			all(dlg, Text.class).get(0).setText("too formal");
			button(dlg, "Send").notifyListeners(SWT.Selection, new Event());
		});
		complain.notifyListeners(SWT.Selection, new Event());
		String report;
		// Skips other log messages until one tagged complaint arrives. After ten silent seconds
		// poll gives null, which ends the loop.
		do
			report = LoggingServer.messages.poll(10, TimeUnit.SECONDS);
		while(report != null && !report.contains("\"tag\":\"complaint\""));
		assertTrue(report, report != null && report.contains("\"sourceid\":\"alice\"") && report.contains("too formal"));
		// The text after the last Edo> is the fourth answer.
		String answer = dialog.getText().substring(dialog.getText().lastIndexOf("Edo> ") + 5).trim();
		assertTrue(report, report.contains("second") && report.contains("fourth") && report.contains(answer));
		assertFalse(report, report.contains("first"));

		LoggingServer.messages.clear();
		// Cancel must send nothing, which a one-second poll returning null confirms.
		whenOpen("Send complaint", dlg -> button(dlg, "Cancel").notifyListeners(SWT.Selection, new Event()));
		complain.notifyListeners(SWT.Selection, new Event());
		assertNull(LoggingServer.messages.poll(1, TimeUnit.SECONDS));
	}

	private static Config configure(String ip)
	{
		Chat.config.setUserName("alice");
		Chat.config.setTungstenIP(ip);
		Chat.config.setLatitude(41.5);
		Chat.config.setLongitude(-87.5);
		Chat.config.setTimeZone("GMT-5:00");
		Chat.config.setManner("Emergency");
		return Chat.config;
	}

	// Types the question and sends it with Enter or the Send button, then waits for the answer line
	private void ask(String question, boolean withEnter)
	{
		// With limit -1, split keeps the trailing empty piece, so the count is one more than the
		// number of Edo> lines. Empty text gives 1 and one answer gives 2, so a larger count means
		// a new answer arrived.
		int answers = dialog.getText().split("Edo> ", -1).length;
		input.setText(question);
		// Enter goes through KeyDown, while the Send button is fired with MouseDown rather than
		// Selection.
		if(withEnter)
			input.notifyListeners(SWT.KeyDown, enter());
		else
			button(chat.shlTungstenChat, "Send").notifyListeners(SWT.MouseDown, new Event());
		runUntil(() -> dialog.getText().split("Edo> ", -1).length > answers);
	}

	private static Event enter()
	{
		Event e = new Event();
		e.keyCode = SWT.CR;
		return e;
	}

	private static void runUntil(BooleanSupplier done)
	{
		// After 20 seconds it stops without failing, leaving the caller's assertion to report what
		// is missing.
		long end = System.currentTimeMillis() + 20000;
		// When readAndDispatch finds no event, a 10 ms sleep avoids spinning.
		while(!done.getAsBoolean() && System.currentTimeMillis() < end)
			if(!display.readAndDispatch())
				try
				{
					Thread.sleep(10);
				}
				catch(InterruptedException e)
				{
					return;
				}
	}

	// Acts on the dialog with this title once it is open
	private static void whenOpen(String title, Consumer<Shell> action)
	{
		// Timer runnables run whenever any loop on this display dispatches, including a modal
		// dialog's loop that blocks the caller.
		display.timerExec(50, new Runnable()
		{
			@Override
			public void run()
			{
				// !opening() skips the shell while Shell.open is still on the stack, so the action
				// runs only from the dialog's own loop.
				for(Shell s : display.getShells())
					if(title.equals(s.getText()) && !opening())
					{
						action.accept(s);
						return;
					}
				// Not found yet, so this checks again in 50 ms and keeps doing so until a shell
				// with the title appears.
				display.timerExec(50, this);
			}
		});
	}

	// Whether the innermost open() below this call is a Shell's still showing its dialog, not the dialog's loop
	private static boolean opening()
	{
		// Frames run from innermost outward, so the nearest open decides: Shell.open gives true, a
		// dialog class's open gives false, and no open at all gives false.
		for(StackTraceElement frame : Thread.currentThread().getStackTrace())
			if(frame.getMethodName().equals("open"))
				return frame.getClassName().equals(Shell.class.getName());
		return false;
	}

	/**
	 * Each control is added before its descendants.
	 */
	private static <T extends Control> List<T> all(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for(Control c : parent.getChildren())
		{
			if(type.isInstance(c))
				found.add(type.cast(c));
			if(c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
	}

	private static Button button(Composite parent, String label)
	{
		// The first button with this exact text is returned, or null, so a missing button fails
		// with a NullPointerException where it is used.
		for(Button b : all(parent, Button.class))
			if(label.equals(b.getText()))
				return b;
		return null;
	}
}
