package zalrino.cooking.oven;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * STAND-IN S3 FILE STORE, not part of the app: a small program for development and tests that
 * plays the S3 server (which these machines can't reach) for UpdateService. It answers the SDK's
 * path-style GET /<bucket>/<key> with the file named <key> from its folder (any bucket), with
 * the ETag (MD5) the SDK checks; 404 otherwise. Point the app at it with
 * -Ds3.endpoint=http://ADDRESS:PORT. Settings (system properties): s3.address (127.0.0.1),
 * s3.port (8090), s3.folder (stubs/s3).
 */
public class S3StandIn {
	private final HttpServer server;

	public S3StandIn(String address, int port, final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(address, port), 10);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String key = path.substring(path.indexOf('/', 1) + 1);
				File file = new File(folder, key);
				System.out.println("[s3] " + exchange.getRequestMethod() + " " + path + (file.isFile() ? "" : " (no such key)"));
				// Real S3 answers a missing key with 404 and an XML error body, while this stub
				// sends an empty 404 and ignores the bucket name.
				if (path.indexOf('/', 1) < 0 || key.contains("..") || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file.toPath());
				try {
					byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
					exchange.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"");
				} catch (Exception e) {
					throw new IOException(e);
				}
				// Real S3 returns the object's stored Content-Type, while this stub always sends
				// text/plain.
				exchange.getResponseHeaders().set("Content-Type", "text/plain");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	public static void main(String[] args) throws IOException {
		S3StandIn s3 = new S3StandIn(System.getProperty("s3.address", "127.0.0.1"),
				Integer.getInteger("s3.port", 8090), new File(System.getProperty("s3.folder", "stubs/s3")));
		s3.start();
		System.out.println("[s3] serving " + new File(System.getProperty("s3.folder", "stubs/s3")).getAbsolutePath()
				+ " at " + s3.endpoint());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The value for -Ds3.endpoint. */
	public String endpoint() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}
}
