package filesender;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class Main {
	static MainView window = null;
	static AbstractSession session = null;
	static Config config = null;

	// RECVコマンドの受信用
	private static volatile String sendReply = null;
	/**
	 * sendReply stays null until the session thread stores a RECV reply. It is volatile, and the
	 * lock atomic, so polling threads see writes made by other threads.
	 */
	private static final AtomicBoolean isLocked = new AtomicBoolean(false);

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		window = MainView.getInstance();
		config = new Config();
	}

	/**
	 * 終了時の処理。コンフィグデータの保存。
	 */
	public static void exit() {
		config.save();
	}

	/**
	 * サーバを実行
	 */
	public static void runServer() {
		try {
			window.setState(MainView.BUSY);
			window.putMessage("+starts server");
			session = new ServerSession(config.listen);
		} catch (IOException e) {
			window.setState(MainView.CLOSED);
			window.putMessage("-starting failed");
		}
	}

	/**
	 * クライアントを実行
	 */
	public static void runClient() {
		try {
			window.setState(MainView.BUSY);
			window.putMessage("+starts client");
			// CONNECTED is set only after the constructor returns. The server sets it from its own
			// thread after accept.
			session = new ClientSession(config.host, config.port);
			window.setState(MainView.CONNECTED);
			window.putMessage("+client accepted");
		} catch (IOException e) {
			window.setState(MainView.CLOSED);
			window.putMessage("-starting failed");
		}
	}

	/**
	 * セッションをクローズ
	 */
	public static void closeSession() {
		session.close();
		session = null;
	}

	/**
	 * ファイルを送信
	 * @param file
	 */
	public static void sendFile(File file) {
		lock();

		String filename = file.getAbsolutePath();
		String lastname = file.getName();
		long size = file.length();

		session.sendMessage("SEND::" + lastname + "::" + size);
		window.setState(MainView.BUSY);
		window.putMessage("+sending <" + lastname +  ">");

		// コマンドの返事が来るまで待機
		String reply = getSendReply();

		// The session closed before the peer answered.
		if (reply == null) {
			unlock();
			return;
		}

		// Any reply other than "NG" counts as accepted.
		if (reply.equals("NG")) {
			window.setState(MainView.CONNECTED);
			window.putMessage("+denied <" + lastname + ">");
			// Reset so the next send waits for a fresh reply.
			setSendReply(null);
			unlock();

			return;
		} else {
			window.putMessage("+accepted <" + lastname + ">");

			try {
				session.sendFile(filename, size);
				window.putMessage("+complete <" + lastname + ">");
			} catch (IOException e) {
				window.putMessage("-failed <" + lastname + ">");
			} finally {
				window.setState(MainView.CONNECTED);
				setSendReply(null);
				unlock();
			}
		}
	}

	/**
	 * ファイルを受信
	 * @param msg
	 */
	public static void recvFile(String msg) {
		// A send of our own holds the lock until the reply that this thread must read, so an offer
		// that comes meanwhile is denied rather than waited for.
		if (!isLocked.compareAndSet(false, true)) {
			session.sendMessage("RECV::NG");
			return;
		}

		// コマンドのパース（ディレクトリ部分は捨てる）
		String[] cmd = msg.split("::", 2);
		// getName drops any directory part from the peer. The name is appended to config.directory
		// as is, e.g. "recv/" + "a.txt", so directory needs its own trailing separator.
		String filename = new File(cmd[0]).getName();
		long size = Long.parseLong(cmd[1]);
		String info = filename + " (" + size + " bytes)";

		RecvDialog dialog = new RecvDialog(window, true, info);
		dialog.setVisible(true);

		if (dialog.isAccept()) {
			window.setState(MainView.BUSY);
			window.putMessage("+receiving <" + filename + ">");

			// The sender starts writing bytes only after this reply. This runs on the session
			// reader thread, so no lines are read while the file streams.
			session.sendMessage("RECV::OK");

			try {
				session.recvFile(config.directory + filename, size);
				window.putMessage("+complete <" + filename + ">");
			} catch (IOException e) {
				window.putMessage("-failed <" + filename + ">");
			} finally {
				window.setState(MainView.CONNECTED);
				unlock();
			}
		} else {
			session.sendMessage("RECV::NG");
			unlock();
		}
	}

	/**
	 * 同時にコマンドを実行しない
	 */
	private static void lock() {
		// Spins until the flag clears and sets it in the same step, so a send and a receive do not
		// run at the same time.
		while (!isLocked.compareAndSet(false, true))
			;
	}

	/**
	 * ロックを解除
	 */
	private static void unlock() {
		isLocked.set(false);
	}

	/**
	 * セッションスレッドからの返事を待って受け取る。
	 * @return sendReply フィールド、返事の前にソケットが閉じたらnull
	 */
	private static String getSendReply() {
		// Polls every 100 ms. Interrupts are ignored, so this returns only once a reply is set or
		// the session's socket is closed, by 終了 or by the peer.
		AbstractSession current = session;
		while (sendReply == null && !current.socket.isClosed()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				; // do nothing
			}
		}
		return sendReply;
	}

	/**
	 * セッションスレッドからの返事を設定する。
	 * @param reply
	 */
	public static void setSendReply(String reply) {
		sendReply = reply;
	}
}
