/*
 * Test helpers that do every read and click of Swing components on the event dispatch thread and
 * poll for changes made by the program's own threads. Components are found by a depth-first
 * search, so the first text field and the first text area of Main.window count as chat input and
 * output.
 */
package filesender;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the controls of the shared window found by type and text, read on the event
 * thread, and a loopback peer that talks as the program's own sessions do.
 */
class Gui {
	static <T> T edt(Callable<T> task) throws Exception {
		// invokeAndWait cannot be called from the event thread itself, so in that case the task
		// runs directly.
		if (SwingUtilities.isEventDispatchThread())
			return task.call();
		FutureTask<T> future = new FutureTask<T>(task);
		SwingUtilities.invokeAndWait(future);
		// get rethrows an exception from the task wrapped in an ExecutionException.
		return future.get();
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 200 polls 50 ms apart give about ten seconds before failing, with the window's text
		// included in the message.
		for (int i = 0; i < 200; i++) {
			if (edt(condition))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + "; window shows:\n" + output());
	}

	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			// Recursion enters every container, matching or not, so nested panels are searched and
			// a parent comes before its children.
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static JButton button(Container root, String text) {
		for (JButton b : all(root, JButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Clicks on the event thread and returns without waiting for a modal dialog it opens. */
	static void click(Container root, String text) {
		final JButton b = button(root, text);
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	static <T extends Window> T showing(Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), () -> find(type) != null);
		// Looked up again on the event thread, since the window list can change between the poll
		// and the return.
		return edt(() -> find(type));
	}

	private static <T extends Window> T find(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	static JTextField input() {
		return all(Main.window, JTextField.class).get(0);
	}

	static String output() throws Exception {
		return edt(() -> all(Main.window, JTextArea.class).get(0).getText());
	}

	static void waitForLine(String line) throws Exception {
		// The trailing newline means the text must end a line, so "+complete <a" would not match
		// "+complete <a.bin>".
		waitFor("\"" + line + "\"", () -> output().contains(line + "\n"));
	}

	static void say(String text) throws Exception {
		edt(() -> {
			input().setText(text);
			button(Main.window, "発言").doClick();
			return null;
		});
	}

	static boolean closed() {
		return button(Main.window, "鯖起動").isEnabled() && !button(Main.window, "終了").isEnabled();
	}

	static boolean connected() {
		return input().isEnabled() && !button(Main.window, "鯖起動").isEnabled();
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed on return so the program
		// can bind that number.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The other copy of the program, as a plain loopback socket. */
	static class Peer implements AutoCloseable {
		final Socket socket;
		final BufferedReader in;
		final PrintStream out;

		Peer(Socket socket) throws Exception {
			this.socket = socket;
			// A 10 s read timeout turns a missing reply into a SocketTimeoutException instead of a
			// hung test.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "JISAUTODETECT"));
			// Autoflush is on, so each println goes out at once; the charsets match
			// ClientSession's so both ends read each other.
			out = new PrintStream(socket.getOutputStream(), true, "Shift_JIS");
		}

		void send(String line) {
			out.println(line);
		}

		public void close() throws Exception {
			socket.close();
		}
	}

	/** Starts the server as the button does, connects a peer and waits for CONNECTED. */
	static Peer server() throws Exception {
		Main.config.listen = freePort();
		click(Main.window, "鯖起動");
		Peer peer = null;
		// The server binds on its own thread after the click, so refused connections are retried
		// every 50 ms for 101 tries, about five seconds.
		for (int i = 0; peer == null; i++) {
			try {
				peer = new Peer(new Socket("localhost", Main.config.listen));
			} catch (java.net.ConnectException e) {
				if (i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
		waitFor("CONNECTED", Gui::connected);
		waitForLine("+accepts client");
		return peer;
	}
}
