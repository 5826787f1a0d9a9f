// Stand-in for the "more apps" feed server (apps.example), which can't be had here. It serves the
// files of a folder over HTTP by request path: apps.xml and the icons that it names. The app keeps
// its URL and reaches this server through the JVM's http.proxyHost and http.proxyPort settings, so
// a request comes in absolute form (GET http://apps.example/apps.xml) and is served by its path.
// Run: java stubs/FeedServer.java [port] [folder]   (defaults: 8089 and stubs/feed)

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/feed").toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(folder) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".xml") ? "text/xml" : "image/png");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Feed stand-in: " + folder + " on 127.0.0.1:" + port);
	}
}
