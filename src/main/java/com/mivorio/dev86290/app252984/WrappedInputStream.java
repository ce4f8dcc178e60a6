/*
 * Overrides nothing from FilterInputStream, so every read, skip, mark and close goes straight to
 * the wrapped stream.
 */
package com.mivorio.dev86290.app252984;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The HTTP stream as RssService reads it, sniffed and then parsed.
 */
final class WrappedInputStream extends FilterInputStream {

	WrappedInputStream(InputStream in) {
		super(in);
	}
}
