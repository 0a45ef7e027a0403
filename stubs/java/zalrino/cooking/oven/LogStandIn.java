/*
 * Reads one TCP connection at a time on a single thread, printing and keeping each line until the
 * sender closes, so a second client waits until the first one closes.
 */
package zalrino.cooking.oven;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN LOG SERVER, not part of the app: a small program for development and tests that plays
 * the log server (which these machines can't reach) for AimmieLogger. It takes each TCP
 * connection, prints every newline-ended record it reads and keeps it. Point the app at it with
 * -Dlog.address=ADDRESS (the app's port is 3152). Settings (system properties): log.listen
 * (127.0.0.1), log.port (3152).
 */
public class LogStandIn {
	private final ServerSocket server;
	private final List<String> records = new CopyOnWriteArrayList<String>();

	public LogStandIn(String address, int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName(address));
	}

	public static void main(String[] args) throws IOException {
		LogStandIn log = new LogStandIn(System.getProperty("log.listen", "127.0.0.1"), Integer.getInteger("log.port", 3152));
		log.start();
		System.out.println("[log] listening on " + log.server.getLocalSocketAddress());
	}

	public void start() {
		new Thread("log stand-in") {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							System.out.println("[log] " + line);
							records.add(line);
						}
						socket.close();
					} catch (IOException e) {
						if (!server.isClosed()) {
							System.out.println("[log] " + e);
						}
					}
				}
			}
		}.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	/** The records received so far, one line each. */
	public List<String> records() {
		return records;
	}
}
