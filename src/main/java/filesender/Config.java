package filesender;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Objects;

/**
 * Settings live in config.ini in the working directory, one per line: host, port, listen,
 * directory.
 */
public class Config {
	String host = "localhost"; // client only
	int port = 0; // client only
	int listen = 0; // server only

	String directory = ""; // cilent/server

	/**
	 * 設定ファイルを読み込む
	 */
	public Config() {
		FileReader inFile = null;
		BufferedReader reader = null;
		// Any read or parse failure, or a missing line, keeps the defaults for the fields not yet read.
		try {
			inFile = new FileReader("config.ini");
			reader = new BufferedReader(inFile);

			host = Objects.requireNonNull(reader.readLine());
			port = Integer.parseInt(reader.readLine());
			listen = Integer.parseInt(reader.readLine());
			directory = Objects.requireNonNull(reader.readLine());
		} catch (Exception e) {
			// ファイルが無い場合はデフォルト値で。
		} finally {
			try {
				inFile.close();
				reader.close();
			} catch (Exception e) {
				; // do nothing
			}
		}
	}

	/**
	 * 設定ファイルを書き出す
	 */
	public void save() {
		FileWriter outFile = null;
		PrintWriter writer = null;
		try {
			// Overwrites the whole file in the same line order the constructor reads.
			outFile = new FileWriter("config.ini");
			writer = new PrintWriter(outFile);

			writer.println(host);
			writer.println(port);
			writer.println(listen);
			writer.println(directory);

			writer.flush();
		} catch (Exception e) {
			; // 書き込み失敗
		} finally {
			try {
				outFile.close();
				writer.close();
			} catch (Exception e) {
				; // do nothing
			}
		}
	}
}
