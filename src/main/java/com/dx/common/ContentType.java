package com.dx.common;

/**
 * The MIME type of a file extension ("pdf" gives "application/pdf").
 */
public class ContentType {

	/**
	 * Takes a bare extension, a dotted one or a whole file name; null or blank gives null.
	 */
	public static String getContentType(String extension) {
		return IOUtil.getMimeType(extension);
	}
}
