/*
 * Serves the test clip over local HTTP for tests that load a network source; start() reads the
 * file once, and url() builds addresses on the port the server got.
 */
package com.BelroTor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** An HTTP server on 127.0.0.1 for the tests: /clip.mp4 answers the test clip, any other path 404. */
public class ClipServer {
	public static final String CLIP_FILE = Paths.get("src/test/resources/clip.mp4").toAbsolutePath().toString();

	public static HttpServer start() throws IOException {
		byte[] clip = Files.readAllBytes(Paths.get(CLIP_FILE));
		// Port 0 lets the system pick a free port, which url() reads back from the running server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
			// A length of -1 means no body, so a 404 sends headers only, while a 200 announces the
			// clip's exact length.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? clip.length : -1);
			try (OutputStream body = exchange.getResponseBody()) {
				if (found) {
					body.write(clip);
				}
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
