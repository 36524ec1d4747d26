/*
 * Runs the whole program against stubs/mower.py, a Python process started once for the class that
 * serves PORT and prints what it receives. Before each test, Main.main starts on its own thread,
 * and the test waits for the main window and for PORT in its port list. Tests touch Swing
 * components only on the event thread, then poll labels, the script's collected output or open
 * dialogs until the expected state appears.
 */
package userInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.Main;

/**
 * Runs main.Main under the display against the mower stand-in in stubs/ (run as root: the
 * stand-in links its port under /dev).
 */
public class PortJobsTest
{
	static final String PORT = "/dev/ttyUSB91";
	static Process mower;
	/**
	 * A StringBuffer because the reader thread appends while the test thread polls it; it is
	 * cleared before each test so that checks see only that test's output.
	 */
	static StringBuffer mowerLines = new StringBuffer();
	Thread program;
	MainWindow window;

	@BeforeClass
	public static void startMower() throws Exception
	{
		mower = new ProcessBuilder("python3", "stubs/mower.py", PORT).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(mower.getInputStream()));
		// The script's first output line must announce the port before any test runs.
		assertEquals("mower stand-in on " + PORT, out.readLine());
		// Daemon so that this reader, which runs for the life of the script's output, never keeps
		// the JVM alive.
		Thread reader = new Thread(() -> out.lines().forEach(line -> mowerLines.append(line).append('\n')));
		reader.setDaemon(true);
		reader.start();
	}

	@AfterClass
	public static void stopMower() throws Exception
	{
		mower.destroy();
		mower.waitFor();
	}

	@Before
	public void startProgram() throws Exception
	{
		mowerLines.setLength(0);
		program = new Thread(() -> Main.main(new String[0]));
		program.start();
		waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(Frame::isShowing));
		// Takes the first showing frame as the main window; the cast fails if some other frame
		// shows first.
		window = (MainWindow) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
		// Start lists the machine's ports, the stand-in's among them, once the window shows.
		waitFor(() -> ((DefaultComboBoxModel<?>) window.portList.getModel()).getIndexOf(PORT) >= 0);
	}

	@After
	public void stopProgram() throws Exception
	{
		// Closing through the manager and then hiding the window must let Main.main return within
		// five seconds, or the test fails.
		window.mySerialManager.closePort();
		SwingUtilities.invokeAndWait(() -> window.setVisible(false));
		program.join(5000);
		assertFalse(program.isAlive());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 20 ms and fails with "timed out" after ten seconds; a condition already true
		// returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void choose(JComboBox<?> box, Object item) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
	}

	void fill(String command, String data) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			window.txCommand.setText(command);
			window.txData.setText(data);
		});
	}

	void openAndWait() throws Exception
	{
		SwingUtilities.invokeLater(window.openPort::doClick);
		waitFor(() -> window.portStatus.getText().equals(PORT + " - Open: true"));
	}

	void closeAndWait() throws Exception
	{
		SwingUtilities.invokeLater(window.closePort::doClick);
		waitFor(() -> window.portStatus.getText().equals("idle"));
	}

	/** Presses the button, then closes the error dialog that it shows and returns its message. */
	static String dialogAfter(JButton button) throws Exception
	{
		// invokeLater, since a modal dialog would hold an invokeAndWait call until it closes; the
		// loop keeps the last showing dialog it finds.
		SwingUtilities.invokeLater(button::doClick);
		JDialog[] shown = new JDialog[1];
		waitFor(() -> {
			for (Window candidate : Window.getWindows())
			{
				if (candidate instanceof JDialog && candidate.isShowing())
				{
					shown[0] = (JDialog) candidate;
				}
			}
			return shown[0] != null;
		});
		// Assumes that the dialog's first content component is the JOptionPane that carries the
		// message.
		Object message = ((JOptionPane) shown[0].getContentPane().getComponent(0)).getMessage();
		SwingUtilities.invokeAndWait(shown[0]::dispose);
		return (String) message;
	}

	static List<String> lineSettings() throws Exception
	{
		Process stty = new ProcessBuilder("stty", "-F", PORT, "-a").start();
		String out = new String(stty.getInputStream().readAllBytes());
		stty.waitFor();
		// Splitting on whitespace and semicolons gives tokens such as 115200 or -cstopb, where a
		// leading minus means the flag is off.
		return Arrays.asList(out.split("[\\s;]+"));
	}

	@Test
	public void openSendReceiveAndClose() throws Exception
	{
		waitFor(() -> window.portStatus.getText().equals("idle"));
		choose(window.portList, PORT);
		openAndWait();
		// Opening alone makes the script report received bytes, so the link is live before
		// anything is sent.
		waitFor(() -> mowerLines.toString().contains("received bytes: 48 61 6C 6C 6F 20 57 65 6C 74"));

		fill("10", "01 A2");
		SwingUtilities.invokeLater(window.txSend::doClick);
		waitFor(() -> window.rxData.getText().endsWith("DIR: response  CMD: 11  LEN: 02  DATA: 01 A2"));
		// Command 10 with data 01 A2 must arrive as the same frame TranslatorTest expects from
		// encode, and the reply must show in rxData as a response with command 11.
		assertTrue(mowerLines.toString().contains("received frame: 02 10 02 01 A2 A0 03"));

		closeAndWait();
	}

	@Test
	public void lineSettingsApplyAtTheNextOpen() throws Exception
	{
		choose(window.portList, PORT);
		openAndWait();
		assertTrue(lineSettings().containsAll(List.of("115200", "-cstopb", "-parodd")));

		choose(window.baudRate, 9600);
		choose(window.dataBits, 7);
		choose(window.stopBits, "2");
		choose(window.parity, "odd");
		// New choices made while the port is open leave the line as it was until the next open.
		assertTrue(lineSettings().contains("115200"));
		closeAndWait();
		openAndWait();
		// A pseudo-terminal keeps cs8 and -parenb whatever is set, but keeps speed, stop bits and parodd.
		assertTrue(lineSettings().containsAll(List.of("9600", "cstopb", "parodd")));
	}

	@Test
	public void refusalsShowADialogAndSendNothing() throws Exception
	{
		fill("10", "01");
		// Order matters: this send runs before any port is open.
		assertEquals("No com-port is open!", dialogAfter(window.txSend));

		// A listed path with no device makes open fail, after which the status returns to idle.
		SwingUtilities.invokeAndWait(() -> window.setSerialPorts(new String[] { "/dev/ttyUSB99" }));
		choose(window.portList, "/dev/ttyUSB99");
		assertEquals("Opening port failed", dialogAfter(window.openPort));
		waitFor(() -> window.portStatus.getText().equals("idle"));

		SwingUtilities.invokeAndWait(() -> window.setSerialPorts(new String[0]));
		choose(window.portList, MainWindow.portUndef);
		assertEquals("Not possible. No valid port selected.", dialogAfter(window.openPort));

		choose(window.portList, PORT);
		openAndWait();
		assertEquals("Not possible. Another port is still open.", dialogAfter(window.openPort));

		fill("", "01");
		assertEquals("Comand-byte is empty!", dialogAfter(window.txSend));
		fill("10", "");
		assertEquals("Data-byte is empty!", dialogAfter(window.txSend));
		fill("XY", "01");
		assertEquals("Comand-byte is invalid!", dialogAfter(window.txSend));
		fill("10", "01 1");
		assertEquals("Data-byte 1 is invalid! Format: nn mm ll", dialogAfter(window.txSend));
		fill("10", "01 ZZ");
		assertEquals("Data-byte ZZ is invalid!", dialogAfter(window.txSend));
		// None of the refusals above, including the five bad send inputs, may give the script a
		// frame.
		assertFalse(mowerLines.toString().contains("received frame"));
	}
}
