package com.dx.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A file attached to a Mail: name, MIME type and the bytes (read at once from the given stream).
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String contentType;
	private byte[] data;

	public Attachment(String name, String contentType, InputStream in) throws IOException {
		this.name = name;
		this.contentType = contentType;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// The whole stream is read into memory before the constructor returns. The stream is not
		// closed here and stays the caller's to close.
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			out.write(buf, 0, n);
		}
		data = out.toByteArray();
	}

	public String getName() {
		return name;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}

	public String toString() {
		return name;
	}
}
