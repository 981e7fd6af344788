/*
 * Puts a DXToolbar along the top of a border layout and the given content in the centre; add and
 * addSeparator forward to that toolbar, so items appear in call order.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel with a tool bar above its content.
 */
public class ToolbarPanel extends JPanel {

	private DXToolbar toolbar = new DXToolbar();

	public ToolbarPanel(Component content) {
		super(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
	}

	public JButton add(Action action) {
		return toolbar.add(action);
	}

	public void addSeparator() {
		toolbar.addSeparator();
	}
}
