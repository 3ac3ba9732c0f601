// Stand-in for the daily-rewards time server (the game's own server, not rebuilt): a local HTTP server on 127.0.0.1
// that answers every GET with one line, Base64 of the current UTC time "YYYY-MM-DD HH:MM:SS", as NetworkTime reads it.
package com.velvovan.timeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

public final class TimeServer {
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;

	private TimeServer(HttpServer server) {
		this.server = server;
	}

	/** Starts a server on 127.0.0.1 at a free port. */
	public static TimeServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String now = LocalDateTime.now(ZoneOffset.UTC).format(FORMAT);
				byte[] body = (Base64.getEncoder().encodeToString(now.getBytes(StandardCharsets.UTF_8)) + "\n").getBytes(StandardCharsets.US_ASCII);
				exchange.getResponseHeaders().set("Content-Type", "text/plain");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		return new TimeServer(server);
	}

	/** The address to read the time from. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/time.php";
	}

	public void stop() {
		server.stop(0);
	}
}
