// Stand-in for the vendor's download server (the App.URL_* and inline status/download URLs):
// serves the files of stubs/server (relative to the project dir) on the loopback interface,
// port 80; each URL is answered with the file named like the URL path's last segment.
// Host names are mapped to the loopback address by stubs/hosts (-Djdk.net.hosts.file).
// Started by the tests and the start command (StartApp) with start(), ended with stop().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadServer {

	public static final File FOLDER = new File("stubs/server");
	private static HttpServer sServer;

	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		sServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				final String path = exchange.getRequestURI().getPath();
				final File file = new File(FOLDER, path.substring(path.lastIndexOf('/') + 1));
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					final byte[] data = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, data.length);
					OutputStream out = exchange.getResponseBody();
					out.write(data);
					out.close();
				}
				exchange.close();
			}
		});
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}
}
