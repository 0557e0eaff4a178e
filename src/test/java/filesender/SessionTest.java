/*
 * Integration tests that start one program window for the whole class and act as its peer through
 * Gui.Peer or a plain ServerSocket, checking protocol lines on the wire against what the window
 * shows. Emptying the output before each test keeps waitForLine from matching older lines, and
 * closing the peer and waiting for CLOSED afterwards starts every test without a session.
 */
package filesender;

import static filesender.Gui.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Server, client, chat, sending, receiving and closing. */
public class SessionTest {
	private Peer peer = null;

	@BeforeClass
	public static void start() {
		Main.main(new String[0]);
	}

	@Before
	public void clearOutput() throws Exception {
		edt(() -> {
			all(Main.window, JTextArea.class).get(0).setText("");
			return null;
		});
	}

	@After
	public void closeSession() throws Exception {
		if (peer != null)
			peer.close();
		waitFor("CLOSED", Gui::closed);
	}

	@Test
	public void serverAcceptsPeerAndFailsOnBusyPort() throws Exception {
		try (ServerSocket busy = new ServerSocket(0)) {
			Main.config.listen = busy.getLocalPort();
			// busy still holds the port, so starting must fail and return to CLOSED; server()
			// afterwards shows a failed start leaves the next one usable.
			Main.runServer();
			waitForLine("-starting failed");
			waitFor("CLOSED", Gui::closed);
		}
		peer = server();
	}

	@Test
	public void clientConnectsAndExchangesLines() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			listener.setSoTimeout(10000);
			Main.config.host = "localhost";
			Main.config.port = listener.getLocalPort();
			click(Main.window, "倉起動");
			// The listener closes once its one connection is accepted; the accepted socket stays
			// open in peer.
			peer = new Peer(listener.accept());
		}
		waitForLine("+client accepted");
		waitFor("CONNECTED", Gui::connected);

		peer.send("MSG::こんにちは");
		waitForLine(">こんにちは");
		say("さようなら");
		assertEquals("MSG::さようなら", peer.in.readLine());
	}

	@Test
	public void clientWithoutServerFails() throws Exception {
		Main.config.port = freePort();
		Main.runClient();
		waitForLine("-starting failed");
		assertTrue(edt(Gui::closed));
	}

	@Test
	public void chatBothWaysInJapaneseAndEmptySendsNothing() throws Exception {
		peer = server();
		// Only the first :: separates the command, so the text keeps its own "::" and shows as
		// ">hi::there".
		peer.send("MSG::hi::there");
		waitForLine(">hi::there");

		// An empty say sends nothing, so the next line the peer reads must be the one sent by
		// Enter.
		say("");
		edt(() -> {
			input().setText("日本語 text");
			input().postActionEvent(); // Enter
			return null;
		});
		assertEquals("MSG::日本語 text", peer.in.readLine());
		waitForLine("日本語 text");
		assertEquals("", edt(() -> input().getText()));
	}

	@Test
	public void sendFileAcceptedThenDenied() throws Exception {
		peer = server();
		File file = File.createTempFile("send", ".bin");
		file.deleteOnExit();
		// A fixed seed gives the same 300000 bytes on every run.
		byte[] bytes = new byte[300000];
		new Random(1).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		String name = file.getName();

		// sendFile blocks until the peer answers, so it runs on its own thread while the test
		// reads and replies.
		new Thread(() -> Main.sendFile(file)).start();
		assertEquals("SEND::" + name + "::" + bytes.length, peer.in.readLine());
		peer.send("RECV::OK");
		byte[] got = new byte[bytes.length];
		new DataInputStream(peer.socket.getInputStream()).readFully(got);
		assertArrayEquals(bytes, got);
		waitForLine("+accepted <" + name + ">");
		waitForLine("+complete <" + name + ">");

		new Thread(() -> Main.sendFile(file)).start();
		assertEquals("SEND::" + name + "::" + bytes.length, peer.in.readLine());
		// RECV::NG ends the offer without any data, and the session stays CONNECTED for chat.
		peer.send("RECV::NG");
		waitForLine("+denied <" + name + ">");
		waitFor("CONNECTED", Gui::connected);
		say("after");
		assertEquals("MSG::after", peer.in.readLine());

		// The peer offers a file of its own before it answers ours.
		new Thread(() -> Main.sendFile(file)).start();
		assertEquals("SEND::" + name + "::" + bytes.length, peer.in.readLine());
		peer.send("SEND::b.bin::3");
		assertEquals("RECV::NG", peer.in.readLine());
		peer.send("RECV::NG");
		waitFor("second denial", () -> output().endsWith("+denied <" + name + ">\n"));
	}

	@Test
	public void receiveFileAcceptedDeniedOrDialogClosed() throws Exception {
		peer = server();
		File dir = Files.createTempDirectory("recv").toFile();
		Main.config.directory = dir.getPath() + File.separator;
		// Twelve characters, all below 256, so ISO-8859-1 makes exactly 12 bytes, including CR,
		// LF, a NUL and 0xff, which must not be taken as line ends.
		String raw = "raw\r\nbytes\0\u00ff";
		byte[] bytes = raw.getBytes("ISO-8859-1");

		peer.send("SEND::some/dir/a.bin::" + bytes.length);
		RecvDialog dialog = showing(RecvDialog.class);
		// The directory part of some/dir/a.bin is dropped, both in the label and in the file
		// written.
		String info = "a.bin (" + bytes.length + " bytes)";
		assertTrue(edt(() -> all(dialog, JLabel.class).stream().anyMatch(l -> info.equals(l.getText()))));
		click(dialog, "承諾");
		assertEquals("RECV::OK", peer.in.readLine());
		// The data and the next MSG line arrive in one write, so the receiver must take exactly
		// the offered length before reading lines again.
		peer.socket.getOutputStream().write((raw + "MSG::next\r\n").getBytes("ISO-8859-1"));
		waitForLine("+complete <a.bin>");
		waitForLine(">next");
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "a.bin").toPath()));

		peer.send("SEND::b.bin::3");
		click(showing(RecvDialog.class), "拒否");
		assertEquals("RECV::NG", peer.in.readLine());

		peer.send("SEND::c.bin::3");
		RecvDialog closing = showing(RecvDialog.class);
		edt(() -> {
			closing.dispatchEvent(new java.awt.event.WindowEvent(closing, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertEquals("RECV::NG", peer.in.readLine());
		// Only the accepted file is written; the denied and the closed offers leave nothing in the
		// directory.
		assertArrayEquals(new String[] {"a.bin"}, dir.list());
	}

	@Test
	public void closeEndsBothSidesAlsoWhileWaiting() throws Exception {
		Peer first = server();
		click(Main.window, "終了");
		assertEquals(-1, first.socket.getInputStream().read());
		waitFor("CLOSED", Gui::closed);
		first.close();

		peer = server();
		peer.close();
		// When the peer closes, the program reports a refused connection and returns to CLOSED.
		waitForLine("-connection refused");
		waitFor("CLOSED", Gui::closed);

		Main.config.listen = freePort();
		Main.runServer();
		click(Main.window, "終了");
		// 終了 while the server still waits for a client ends that wait, which is reported as a
		// closed socket.
		waitForLine("+socket closed");
		waitFor("CLOSED", Gui::closed);

		// 終了 while a send waits for its reply leaves transfers usable in the next session.
		Peer waiting = server();
		File file = File.createTempFile("send", ".txt");
		file.deleteOnExit();
		new Thread(() -> Main.sendFile(file)).start();
		assertTrue(waiting.in.readLine().startsWith("SEND::"));
		click(Main.window, "終了");
		waitFor("CLOSED", Gui::closed);
		waiting.close();
		peer = server();
		peer.send("SEND::b.bin::3");
		click(showing(RecvDialog.class), "拒否");
		assertEquals("RECV::NG", peer.in.readLine());
	}
}
