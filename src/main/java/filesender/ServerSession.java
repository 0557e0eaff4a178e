/*
 * Listens on the given port and accepts one client on its own thread, then closes the listener so
 * no second client can join. It feeds each line to executeMessage until the stream ends or the
 * socket is shut. In every case it then closes itself and returns the window to CLOSED.
 */
package filesender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.SocketException;

/**
 *  Server
 *
 */
public class ServerSession extends AbstractSession implements Runnable {
	private ServerSocket listen = null;

	public ServerSession(int port) throws IOException {
		// Binding happens here, so a port in use throws to the caller before any thread starts.
		listen = new ServerSocket(port);
		thread = new Thread(this);

		thread.start();
	}

	@Override
	public void run() {
		try {
			socket = listen.accept();
			listen.close();

			// Incoming text is decoded with the named charset. The writer encodes in Shift_JIS,
			// which that charset detects, so the peer reads back what was written.
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "JISAUTODETECT"));
			writer = new PrintStream(socket.getOutputStream(), false, "Shift_JIS");
			Main.window.setState(MainView.CONNECTED);
			Main.window.putMessage("+accepts client");

			while (socket != null) {
				String line = reader.readLine();

				// End of stream means the peer hung up. The IOException catch below reports it.
				if (line == null)
					throw new IOException();
				else
					executeMessage(line);
			}
		} catch (SocketException e) {
			// Reached when close() shuts the socket under a blocked readLine. This catch must stay
			// above the IOException one, since SocketException is a subclass of it.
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
			if (listen != null)
				listen.close();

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
