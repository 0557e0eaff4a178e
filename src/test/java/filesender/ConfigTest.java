/*
 * JUnit tests that drive the real startup, the settings dialog and the window close through Main,
 * rewriting config.ini in the working directory before reading it back. The tests share
 * Main.window and Main.config, so settings starts the program only when no earlier test has, and
 * each test sets the values it later checks.
 */
package filesender;

import static filesender.Gui.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileWriter;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

/** Start, settings and exit, with config.ini in the working folder. */
public class ConfigTest {
	private static void writeConfig(String text) throws Exception {
		try (FileWriter out = new FileWriter("config.ini")) {
			out.write(text);
		}
	}

	@Test
	public void startReadsConfigAndOpensClosed() throws Exception {
		// One value per line, in the order host, port, listen, directory.
		writeConfig("otherhost\n1234\n5678\nrecv/\n");
		Main.main(new String[0]);
		assertEquals("otherhost", Main.config.host);
		assertEquals(1234, Main.config.port);
		assertEquals(5678, Main.config.listen);
		assertEquals("recv/", Main.config.directory);

		waitFor("window shown", () -> Main.window.isShowing());
		assertEquals("FileSender", Main.window.getTitle());
		assertTrue(edt(() -> Gui.closed() && button(Main.window, "倉起動").isEnabled()
				&& button(Main.window, "設定").isEnabled() && !button(Main.window, "発言").isEnabled()
				&& !button(Main.window, "送信").isEnabled() && !input().isEnabled()));
	}

	@Test
	public void shortOrMissingConfigKeepsDefaults() throws Exception {
		// Only three lines, so the directory must keep its default; then an empty file and no file
		// at all.
		writeConfig("h\n1\n2\n");
		assertEquals("", new Config().directory);
		writeConfig("");
		assertEquals("localhost", new Config().host);
		new java.io.File("config.ini").delete();
		assertEquals(0, new Config().port);
	}

	/** Opens the dialog as 設定 does, fills the four fields and presses the button given. */
	private static void settings(String button, String... values) throws Exception {
		if (Main.window == null)
			Main.main(new String[0]);
		// click returns at once; a direct doClick would block here for as long as the modal dialog
		// stayed open.
		click(Main.window, "設定");
		ConfigDialog dialog = showing(ConfigDialog.class);
		edt(() -> {
			List<JTextField> fields = all(dialog, JTextField.class);
			// Values go to the fields by their order in the dialog, host first; passing fewer
			// values leaves the later fields unchanged.
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			button(dialog, button).doClick();
			return null;
		});
		// Waiting until it is hidden keeps the next call to showing from finding this same dialog.
		waitFor("dialog hidden", () -> !dialog.isShowing());
	}

	@Test
	public void settingsAreKeptAndSavedWhenTheWindowCloses() throws Exception {
		settings("OK", "peerhost", "4001", "4002", "in/");
		assertEquals("peerhost", Main.config.host);
		assertEquals(4001, Main.config.port);
		assertEquals(4002, Main.config.listen);
		assertEquals("in/", Main.config.directory);

		// What the window runs on closing, before EXIT_ON_CLOSE would end the test's JVM.
		WindowEvent closing = new WindowEvent(Main.window, WindowEvent.WINDOW_CLOSING);
		for (WindowListener l : Main.window.getWindowListeners())
			l.windowClosing(closing);
		Config read = new Config();
		assertEquals("peerhost", read.host);
		assertEquals(4001, read.port);
		assertEquals(4002, read.listen);
		assertEquals("in/", read.directory);
	}

	@Test
	public void badPortKeepsOldAndCancelChangesNothing() throws Exception {
		settings("OK", "a", "1", "2", "d/");
		// "x1" and the empty text both fail to parse, so port and listen keep 1 and 2 from the
		// call before, while host and directory still change.
		settings("OK", "b", "x1", "", "e/");
		assertEquals("b", Main.config.host);
		assertEquals(1, Main.config.port);
		assertEquals(2, Main.config.listen);
		assertEquals("e/", Main.config.directory);

		settings("キャンセル", "c", "3", "4", "f/");
		assertEquals("b", Main.config.host);
		assertEquals(1, Main.config.port);
	}
}
