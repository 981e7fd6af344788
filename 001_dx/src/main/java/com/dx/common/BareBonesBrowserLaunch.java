package com.dx.common;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web address in the desktop's browser.
 */
public class BareBonesBrowserLaunch {

	public static void openURL(String url) throws IOException {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			throw new IOException("Ugyldig adresse: " + url, e);
		}
	}
}
