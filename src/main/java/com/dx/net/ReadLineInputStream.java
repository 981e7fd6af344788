package com.dx.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can also read a line of text (HTTP header lines) without reading past it,
 * so the bytes after the line stay in the stream.
 */
public class ReadLineInputStream extends FilterInputStream {

	public ReadLineInputStream(InputStream in) {
		super(in);
	}

	/** The next line without its line end; what is left (or "") at the end of the stream. */
	public String readLine() throws IOException {
		StringBuilder line = new StringBuilder();
		int c = read();
		// Reads one byte at a time, so nothing after the line end is consumed.
		while (c >= 0 && c != '\n') {
			// Every carriage return is dropped, even one inside the line. Each byte becomes one
			// char.
			if (c != '\r') {
				line.append((char) c);
			}
			c = read();
		}
		return line.toString();
	}
}
