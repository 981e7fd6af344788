package com.dx.common;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

/**
 * Opens a web address in the desktop's browser; where Desktop cannot browse, through the desktop's own opener
 * (open on Mac, xdg-open elsewhere). A launch that fails throws IOException.
 */
public class BareBonesBrowserLaunch {

	public static void openURL(String url) throws IOException {
		try {
			// Desktop is tried first; an external opener is started only where Desktop cannot
			// browse.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (URISyntaxException e) {
			// Only this path parses the address; the opener gets it as plain text.
			throw new IOException("Ugyldig adresse: " + url, e);
		}
		String opener = System.getProperty("os.name").startsWith("Mac") ? "open" : "xdg-open";
		Process process = new ProcessBuilder(opener, url).inheritIO().start();
		try {
			// an opener that fails does so within seconds; one still running has handed the address to a browser
			if (process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() != 0) {
				throw new IOException("Kunne ikke åpne " + url + " i nettleseren (" + opener + " svarte " + process.exitValue() + ")");
			}
		} catch (InterruptedException e) {
			// An interrupted wait returns without error and restores the interrupt flag for the
			// caller.
			Thread.currentThread().interrupt();
		}
	}
}
