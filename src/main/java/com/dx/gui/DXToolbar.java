package com.dx.gui;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Fixed tool bar whose buttons show the action's name beside its icon.
 */
public class DXToolbar extends JToolBar {

	public DXToolbar() {
		setFloatable(false);
		setRollover(true);
	}

	protected JButton createActionComponent(Action a) {
		JButton button = super.createActionComponent(a);
		// JToolBar hides action text by default; this shows the name beside the icon.
		button.setHideActionText(false);
		return button;
	}
}
