package com.dx.ebillett.tests;

import static org.junit.Assert.assertTrue;

import com.dx.ebillett.gui.DXInternalFrame;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

// Back-office windows (DXInternalFrame): in a program without a desktop pane a window opens as a dialog of its own.
public class WindowTest {

	static {
		// Set before any AWT class loads; a real dialog must open.
		System.setProperty("java.awt.headless", "false");
	}

	@Test
	public void sizedWindowOpensWithoutDesktop() throws Exception {
		// Opened on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new DXInternalFrame("Kjøretøy").display(800, 600, true);
			}
		});
		boolean shown = false;
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && "Kjøretøy".equals(((JDialog) window).getTitle()) && window.isShowing()) {
				// The width must be the 800 passed to display.
				shown = window.getWidth() == 800;
				window.dispose();
			}
		}
		assertTrue(shown);
	}
}
