package com.dx.common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label drawn with anti-aliased text, for the large texts of the kiosk screens.
 */
public class SmoothLabel extends JLabel {

	public SmoothLabel() {
	}

	public SmoothLabel(String text) {
		super(text);
	}

	/**
	 * The hints are set before super.paintComponent so the label's text is drawn with them; they
	 * stay on g for the rest of this paint.
	 */
	protected void paintComponent(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paintComponent(g);
	}
}
