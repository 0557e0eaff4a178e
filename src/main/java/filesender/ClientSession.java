/*
 * Opens a TCP connection when constructed and starts a thread that reads lines until the stream
 * ends or fails, handing each line to executeMessage. Every way out of the read loop runs close,
 * which flushes and closes the socket, and then sets the window to CLOSED.
 */
package filesender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;

/**
 *  Client
 *
 */
public class ClientSession extends AbstractSession implements Runnable {
	/**
	 * Connects at once, so a refused connection reaches the caller as IOException.
	 */
	public ClientSession(String host, int port) throws IOException {
		socket = new Socket(host, port);
		// Read and written as ServerSession does, so both ends understand each other.
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "JISAUTODETECT"));
		// Autoflush is off, so written text waits in the buffer until flushed; close flushes
		// before closing the socket so nothing pending is lost.
		writer = new PrintStream(socket.getOutputStream(), false, "Shift_JIS");
		thread = new Thread(this);

		// Started only after reader and writer are set, because run uses them at once.
		thread.start();
	}

	@Override
	public void run() {
		try {
			while (socket != null) {
				String line = reader.readLine();

				// A null line means the peer closed the stream.
				if (line == null)
					throw new IOException();
				else
					executeMessage(line);
			}
		} catch (SocketException e) {
			// Also raised when close() shuts the socket during a blocked read.
			Main.window.putMessage("+socket closed");
		} catch (IOException e) {
			Main.window.putMessage("-connection refused");
		} finally {
			close();
			Main.window.setState(MainView.CLOSED);
		}
	}

	@Override
	public void close() {
		try {
			if (writer != null)
				writer.flush();

			if (socket != null)
				socket.close();

			thread = null;
		} catch (IOException e) {
			// do nothing
		}
	}
}
