package com.dx.ebillett.seats.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

// A thick grey line under the top part of the sales window.
public class ThickBorder extends AbstractBorder {

	private static final int THICKNESS = 4;

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(Color.gray);
		// Paints inside the bottom inset from getBorderInsets, so content never covers it; both
		// use THICKNESS.
		g.fillRect(x, y + height - THICKNESS, width, THICKNESS);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(0, 0, THICKNESS, 0);
	}
}
