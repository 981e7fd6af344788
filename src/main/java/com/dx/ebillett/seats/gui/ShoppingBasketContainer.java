package com.dx.ebillett.seats.gui;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

// The shopping basket with its header and summary; the header lights up while the basket has focus.
public class ShoppingBasketContainer extends JPanel implements FocusListener {

	private final EHeader header = new EHeader("Handlekurv");

	public ShoppingBasketContainer(ShoppingBasketGUI gui, ShoppingBasketSummary summary) {
		super(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(new JScrollPane(gui), BorderLayout.CENTER);
		add(summary, BorderLayout.SOUTH);
	}

	/**
	 * Takes effect only where this panel is added as a focus listener, and the constructor does
	 * not do that.
	 */
	public void focusGained(FocusEvent e) {
		header.setHighlighted(true);
	}

	public void focusLost(FocusEvent e) {
		header.setHighlighted(false);
	}
}
