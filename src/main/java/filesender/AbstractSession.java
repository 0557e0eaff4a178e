/*
 * Holds the socket, line reader and writer that a subclass sets up, and carries both text commands
 * and raw file bytes over that one connection. Command lines have the form NAME::rest.
 * executeMessage hands these lines on to Main and the window. sendFile and recvFile stream exactly
 * size bytes between a file and the socket and update the progress bar after each chunk.
 */
package filesender;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;

public abstract class AbstractSession {
	protected Socket socket = null;
	protected BufferedReader reader = null;
	protected PrintStream writer = null;
	protected Thread thread = null;

	static final int BUF_SIZE = 64 * 1024; // 64kb

	public abstract void run();

	public abstract void close();

	/**
	 * ソケットから読み取ったメッセージを処理
	 * @param msg
	 */
	public void executeMessage(String msg) {
		// Splits at the first :: only, so "MSG::a::b" gives "MSG" and "a::b". Any other command
		// name is ignored.
		String[] cmd = msg.split("::", 2);
		if (cmd[0].equals("MSG"))
			Main.window.putMessage(">" + cmd[1]);
		else if (cmd[0].equals("SEND"))
			Main.recvFile(cmd[1]);
		else if (cmd[0].equals("RECV"))
			Main.setSendReply(cmd[1]);
	}

	/**
	 * ソケットに書き込む
	 * @param msg
	 */
	public void sendMessage(String msg) {
		// Flushes so the line leaves at once rather than waiting in any buffer.
		writer.println(msg);
		writer.flush();
	}

	/**
	 * FileInputStreamからファイルを読み取り、ソケットに書き込む
	 * @param filename
	 * @param size
	 * @throws IOException
	 */
	public void sendFile(String filename, long size) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new BufferedInputStream(new FileInputStream(filename));
			// This buffer over the socket stream is flushed but never closed, since closing a
			// socket's output stream closes the socket.
			out = new BufferedOutputStream(socket.getOutputStream());

			byte[] buf = new byte[BUF_SIZE];
			long remain = size;

			while (remain > 0) {
				// Never asks for more than the bytes still due. A file that ends early throws.
				int readSize = in.read(buf, 0, (int)Math.min(BUF_SIZE, remain));

				if (readSize == -1)
					throw new IOException();

				out.write(buf, 0, readSize);
				out.flush();

				remain -= readSize;

				// Percent done: with size 204800 and 139264 left after one 65536-byte chunk, this
				// gives 100 - 68 = 32. A size of 0 skips the loop.
				int per = (int)(100 - ((double)remain / size) * 100);
				Main.window.changeProgress(per);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (in != null)
				in.close();
		}
	}

	/**
	 * ソケットからファイルを読み取り、書き込む
	 * @param filename
	 * @param size
	 * @throws IOException
	 */
	public void recvFile(String filename, long size) throws IOException {
		InputStream in = null;
		BufferedOutputStream out = null;

		try {
			// Read unbuffered and no further than size, so the lines that follow the file stay in
			// the socket for the session's reader.
			in = socket.getInputStream();
			out = new BufferedOutputStream(new FileOutputStream(filename));

			long remain = size;
			byte[] buf = new byte[BUF_SIZE];

			while (remain > 0) {
				int readSize = in.read(buf, 0, (int)Math.min(BUF_SIZE, remain));

				if (readSize == -1)
					throw new IOException();

				out.write(buf, 0, readSize);
				remain -= readSize;

				int per = (int)(100 - ((double)remain / size) * 100);
				Main.window.changeProgress(per);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Closing the file stream writes its last buffered bytes to disk.
			if (out != null)
				out.close();
		}
	}
}
