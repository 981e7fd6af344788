package com.dx.ebillett.seats.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

// Title bar over a part of the sales window; highlighted while that part has the keyboard focus.
public class EHeader extends JLabel {

	public EHeader(String text) {
		super(text);
		setOpaque(true);
		setForeground(Color.white);
		setFont(getFont().deriveFont(Font.BOLD, 13f));
		setBorder(new EmptyBorder(3, 6, 3, 6));
		// Starts unhighlighted. The background is set again on every change.
		setHighlighted(false);
	}

	public void setHighlighted(boolean highlighted) {
		// Blue when highlighted, grey otherwise; the text stays white.
		setBackground(highlighted ? new Color(40, 90, 170) : new Color(110, 120, 135));
	}
}
