/*
 * Opens a listening socket, then accepts one client on its own thread and passes each line it
 * reads to executeMessage until the socket closes. Any exception ends the loop and is shown in the
 * window.
 */
package filesender;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;

/**
 * 一応残してあるけど使っていないサーバクラス
 *
 */
public class Server extends AbstractSession implements Runnable {
	private ServerSocket listen = null;
	/**
	 * Hides the inherited thread field. This class's own code uses only this one.
	 */
	public Thread thread = null;

	public Server(int port) throws Exception {
		listen = new ServerSocket(port);
		thread = new Thread(this);

		thread.start();
	}

	@Override
	public void run() {
		try {
			socket = listen.accept();
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new PrintStream(socket.getOutputStream());
			Main.window.setState(MainView.CONNECTED);
			Main.window.putMessage("+accept client");

			while (!socket.isClosed()) {
				String line = reader.readLine();
				executeMessage(line);
			}
		} catch (Exception e) {
			Main.window.putMessage("-server: " + e);
		}
	}

	@Override
	public void close() {
		try {
			// Any exception thrown by exit is discarded here.
			exit();
		} catch (Exception e) {
			// do nothing
		}
	}

	public void exit() throws Exception {
		// listen, socket, thread, reader, writer close
		listen.close();
		socket.close();
		thread = null;
		reader = null;
		writer = null;
	}
}
