/*
 * Draws the large buttons: installDefaults sets a bold 22-point font, padding and rollover
 * tracking, and paint fills a rounded face whose colour follows the button state before the normal
 * text and icon are painted on top.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Look of the large touch-friendly buttons: big bold text on a rounded, shaded face.
 */
public class BigButtonUI extends BasicButtonUI {

	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		b.setFont(b.getFont().deriveFont(Font.BOLD, 22f));
		b.setBorder(BorderFactory.createEmptyBorder(14, 24, 14, 24));
		// Not opaque, so Swing does not fill a square background behind the rounded corners.
		b.setOpaque(false);
		b.setRolloverEnabled(true);
		b.setForeground(Color.darkGray);
	}

	public void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();
		// Works on a copy of the Graphics so the antialiasing hint and colours do not carry over
		// into super.paint.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Disabled wins over pressed, pressed over rollover; otherwise the plain face is used.
		Color face = !b.isEnabled() ? new Color(235, 235, 235) : model.isPressed() ? new Color(190, 205, 225) : model.isRollover() ? new Color(225, 235, 248) : new Color(245, 245, 245);
		g2.setColor(face);
		// Inset by one pixel and made three smaller so the outline, which covers width plus one
		// pixels, stays inside: a 100-pixel button is outlined from x 1 to 98.
		g2.fillRoundRect(1, 1, c.getWidth() - 3, c.getHeight() - 3, 16, 16);
		g2.setColor(Color.gray);
		g2.drawRoundRect(1, 1, c.getWidth() - 3, c.getHeight() - 3, 16, 16);
		g2.dispose();
		super.paint(g, c);
	}
}
