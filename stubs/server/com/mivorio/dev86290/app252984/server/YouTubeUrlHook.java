/*
 * Installs, once per JVM, an https handler that sends googleapis.com requests to the
 * youtube.standin address and all others to the JDK's handler.
 */
package com.mivorio.dev86290.app252984.server;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Test side only: sends the https requests for www.googleapis.com (the YouTube Data API client's
 * root) to the stand-in at the address the system property youtube.standin names, such as
 * http://localhost:8080; every other https address goes on as before. A JVM takes one
 * URLStreamHandlerFactory, so the first install sets it and later ones only move the address (kept
 * in system properties, as each Robolectric sandbox loads this class anew).
 */
public final class YouTubeUrlHook {
	static final String PROPERTY = "youtube.standin";

	public static synchronized void install(String standInRoot) throws MalformedURLException {
		System.setProperty(PROPERTY, standInRoot);
		if (System.getProperty(PROPERTY + ".installed") == null) {
			// made before the factory, so it keeps the JDK's own https handler
			final URL plainHttps = new URL("https://www.googleapis.com/");
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					if (!"https".equals(protocol)) {
						return null;
					}
					return new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL url) throws IOException {
							if ("www.googleapis.com".equals(url.getHost())) {
								return new URL(System.getProperty(PROPERTY) + url.getFile()).openConnection();
							}
							return new URL(plainHttps, url.toExternalForm()).openConnection();
						}

						@Override
						protected int getDefaultPort() {
							return 443;
						}
					};
				}
			});
			System.setProperty(PROPERTY + ".installed", "true");
		}
	}
}
