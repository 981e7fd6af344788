/*
 * Paints one-pixel lines in one colour on any chosen sides of a component and reports insets that
 * add one pixel per drawn side to the padding; the short constructor uses gray and no padding.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * One-pixel border drawn only on the chosen sides (top, left, bottom, right), with optional padding.
 */
public class LineBorder extends AbstractBorder {

	private Color color;
	private boolean top, left, bottom, right;
	private Insets padding;

	public LineBorder(boolean top, boolean left, boolean bottom, boolean right) {
		this(Color.gray, top, left, bottom, right, new Insets(0, 0, 0, 0));
	}

	public LineBorder(Color color, boolean top, boolean left, boolean bottom, boolean right, Insets padding) {
		this.color = color;
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.padding = padding;
	}

	public Insets getBorderInsets(Component c) {
		// For padding (2, 4, 2, 4) with only top and bottom lines this gives (3, 4, 3, 4).
		return new Insets(padding.top + (top ? 1 : 0), padding.left + (left ? 1 : 0), padding.bottom + (bottom ? 1 : 0), padding.right + (right ? 1 : 0));
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		Insets i = getBorderInsets(c);
		// Fills the Insets passed in rather than returning a new object, as Swing expects for this
		// variant.
		insets.set(i.top, i.left, i.bottom, i.right);
		return insets;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color orig = g.getColor();
		g.setColor(color);
		// The last pixel of a side is at x + width - 1, so a 50-pixel-wide top line runs from x to
		// x + 49.
		if (top) g.drawLine(x, y, x + width - 1, y);
		if (left) g.drawLine(x, y, x, y + height - 1);
		if (bottom) g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		if (right) g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		// The caller's colour is restored so later painting with the same Graphics is unaffected.
		g.setColor(orig);
	}
}
