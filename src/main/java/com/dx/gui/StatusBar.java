/*
 * Holds three flow-layout sub-panels in the west, centre and east of a border layout, and routes
 * each added component to one of them so that single-argument adds land in the left part rather
 * than in the border layout.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Bar along the bottom of a window with a left, middle and right part; add(component) puts it in
 * the left part.
 */
public class StatusBar extends JPanel {

	public enum Location { WEST, CENTER, EAST }

	private JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
	private JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
	private JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));

	public StatusBar() {
		super(new BorderLayout());
		// A one-pixel line on the top edge only, in a darker shade of the panel's own background
		// colour.
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, getBackground().darker()));
		super.add(west, BorderLayout.WEST);
		super.add(center, BorderLayout.CENTER);
		super.add(east, BorderLayout.EAST);
	}

	public Component add(Component component) {
		return add(component, Location.WEST);
	}

	public Component add(Component component, Location location) {
		// Any location other than EAST or CENTER, including null, falls back to the west part.
		JPanel part = location == Location.EAST ? east : location == Location.CENTER ? center : west;
		part.add(component);
		// Revalidates so the sub-panel lays out a component added after the bar is already
		// showing.
		part.revalidate();
		return component;
	}
}
