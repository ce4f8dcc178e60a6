/*
 * Each request rereads catalogue.txt into tab-split records whose first field names their type
 * (key, video, playlist or channel). It then either serves the thumbnail for a known video id, or
 * checks the key and maxResults before building the JSON list named by the last path segment.
 * Every reply goes through StandInServer.send, and the exchange is always closed.
 */
package com.mivorio.dev86290.app252984.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import static com.mivorio.dev86290.app252984.server.StandInServer.send;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the YouTube Data API v3 (www.googleapis.com/youtube/v3: search, playlistItems and
 * channels) and for its thumbnail server. It answers from catalogue.txt in its data folder, read on
 * every request, in the API's JSON and error format, and serves thumbnail.png as every known video's
 * thumbnail. Register it on the context "/youtube/"; YouTubeUrlHook sends the client library's https
 * root to it.
 */
public class YouTubeApiHandler implements HttpHandler {
	private final File dataDir;

	public YouTubeApiHandler(File dataDir) {
		this.dataDir = dataDir;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			List<String[]> catalogue = new ArrayList<>();
			for (String line : Files.readAllLines(new File(dataDir, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					catalogue.add(line.split("\t"));
				}
			}
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/youtube/vi/")) {
				// /youtube/vi/<video id>/default.jpg
				String videoId = path.split("/")[3];
				if (find(catalogue, "video", 1, videoId) == null) {
					send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
				} else {
					// The PNG is sent under a default.jpg address, whereas YouTube's thumbnail
					// server sends JPEG images there.
					send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, "thumbnail.png").toPath()));
				}
				return;
			}
			Map<String, String> params = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			String thumbRoot = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/youtube/vi/";
			answer(exchange, catalogue, path.substring(path.lastIndexOf('/') + 1), params, thumbRoot);
		} finally {
			exchange.close();
		}
	}

	private static void answer(HttpExchange exchange, List<String[]> catalogue, String method, Map<String, String> params, String thumbRoot) throws IOException {
		String key = params.get("key");
		if (key == null) {
			error(exchange, 403, "usageLimits", "dailyLimitExceededUnreg", "Daily Limit for Unauthenticated Use Exceeded. Continued use requires signup.");
			return;
		}
		if (find(catalogue, "key", 1, key) == null) {
			error(exchange, 400, "usageLimits", "keyInvalid", "Bad Request");
			return;
		}
		int maxResults = 5;
		if (params.containsKey("maxResults")) {
			maxResults = Integer.parseInt(params.get("maxResults"));
			if (maxResults < 0 || maxResults > 50) {
				error(exchange, 400, "youtube.parameter", "invalidValue", "Invalid value for maxResults");
				return;
			}
		}
		String part = params.containsKey("part") ? params.get("part") : "";
		StringBuilder items = new StringBuilder();
		int total = 0;
		if (method.equals("search")) {
			String q = params.containsKey("q") ? params.get("q").toLowerCase(Locale.US) : "";
			for (String[] video : records(catalogue, "video")) {
				String text = (video[4] + " " + video[5]).toLowerCase(Locale.US);
				boolean matches = true;
				for (String term : q.split("\\s+")) {
					matches &= text.contains(term);
				}
				if (matches && total++ < maxResults) {
					items.append(items.length() == 0 ? "" : ",").append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":")
						.append(quote(video[1])).append("}").append(part.contains("snippet") ? "," + snippet(video, thumbRoot, "") : "").append("}");
				}
			}
		} else if (method.equals("playlistItems")) {
			String playlistId = params.get("playlistId");
			if (playlistId == null) {
				error(exchange, 400, "global", "required", "Required parameter: playlistId");
				return;
			}
			String[] playlist = find(catalogue, "playlist", 1, playlistId);
			if (playlist == null) {
				error(exchange, 404, "youtube.playlistItem", "playlistNotFound", "The playlist identified with the requests <code>playlistId</code> parameter cannot be found.");
				return;
			}
			if (playlist[2].equals("private")) {
				error(exchange, 403, "youtube.playlistItem", "playlistItemsNotAccessible", "The request is not properly authorized to retrieve the specified playlist.");
				return;
			}
			for (String[] video : records(catalogue, "video")) {
				if (video[2].equals(playlistId) && total++ < maxResults) {
					String resource = "\"playlistId\":" + quote(playlistId) + ",\"position\":" + (total - 1)
							+ ",\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":" + quote(video[1]) + "},";
					items.append(items.length() == 0 ? "" : ",").append("{\"kind\":\"youtube#playlistItem\",\"id\":")
						.append(quote(playlistId + video[1])).append(part.contains("snippet") ? "," + snippet(video, thumbRoot, resource) : "").append("}");
				}
			}
		} else if (method.equals("channels")) {
			// No channel for the username is an empty list, as the API answers.
			String[] channel = find(catalogue, "channel", 1, params.get("forUsername"));
			if (channel != null && total++ < maxResults) {
				items.append("{\"kind\":\"youtube#channel\",\"id\":").append(quote(channel[2]))
					.append(part.contains("contentDetails") ? ",\"contentDetails\":{\"relatedPlaylists\":{\"uploads\":" + quote(channel[3]) + "}}" : "").append("}");
			}
		} else {
			error(exchange, 404, "global", "notFound", "Not Found");
			return;
		}
		// The list carries no nextPageToken or etag, and pageToken is ignored, so a client never
		// gets a second page, unlike the API, which gives nextPageToken while more results remain.
		String body = "{\"kind\":\"youtube#" + method.replaceAll("s$", "") + "ListResponse\",\"pageInfo\":{\"totalResults\":" + total
				+ ",\"resultsPerPage\":" + maxResults + "},\"items\":[" + items + "]}";
		send(exchange, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String snippet(String[] video, String thumbRoot, String resource) {
		return "\"snippet\":{" + resource + "\"publishedAt\":" + quote(video[3]) + ",\"title\":" + quote(video[4])
				+ ",\"description\":" + quote(video[5]) + ",\"thumbnails\":{\"default\":{\"url\":"
				+ quote(thumbRoot + video[1] + "/default.jpg") + ",\"width\":120,\"height\":90}}}";
	}

	/**
	 * The API's error body: one error with its domain and reason.
	 */
	private static void error(HttpExchange exchange, int code, String domain, String reason, String message) throws IOException {
		String body = "{\"error\":{\"errors\":[{\"domain\":" + quote(domain) + ",\"reason\":" + quote(reason) + ",\"message\":"
				+ quote(message) + "}],\"code\":" + code + ",\"message\":" + quote(message) + "}}";
		send(exchange, code, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String[]> records(List<String[]> catalogue, String type) {
		List<String[]> found = new ArrayList<>();
		for (String[] record : catalogue) {
			if (record[0].equals(type)) {
				found.add(record);
			}
		}
		return found;
	}

	private static String[] find(List<String[]> catalogue, String type, int field, String value) {
		for (String[] record : records(catalogue, type)) {
			if (record[field].equals(value)) {
				return record;
			}
		}
		return null;
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
