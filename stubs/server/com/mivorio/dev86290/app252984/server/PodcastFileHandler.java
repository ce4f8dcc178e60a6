package com.mivorio.dev86290.app252984.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the podcast's web server: answers a GET of "<context>/<name>" with the file of that
 * name in its data folder (the episodes, and 7.html, a SHOUTCAST v1 server's status page), with
 * Content-Type by extension and Content-Length. A missing file gets a web server's 404 HTML page.
 * Register it on the context "/podcast/".
 */
public class PodcastFileHandler implements HttpHandler {
	private final File dataDir;

	public PodcastFileHandler(File dataDir) {
		this.dataDir = dataDir;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			File file = new File(dataDir, path.substring(path.lastIndexOf('/') + 1));
			if (!file.isFile()) {
				send(exchange, 404, "text/html; charset=utf-8",
						"<html><body><h1>404 Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
			} else if (file.getName().endsWith(".mp3")) {
				send(exchange, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
			} else if (file.getName().endsWith(".html")) {
				send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
