package com.mivorio.dev86290.app252984.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import static com.mivorio.dev86290.app252984.server.StandInServer.send;

import java.io.File;
import java.io.IOException;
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
			} else {
				send(exchange, 200, StandInServer.contentType(file.getName()), Files.readAllBytes(file.toPath()));
			}
		} finally {
			exchange.close();
		}
	}
}
