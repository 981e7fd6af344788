package com.dx.gui;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Large button for the main action of a screen; it does not take the keyboard focus, so pressing
 * it leaves the focus where the user works.
 */
public class BigToggleFocusButton extends JButton {

	public BigToggleFocusButton(Action action) {
		super(action);
		setFocusable(false);
	}

	/**
	 * Always installs BigButtonUI, also when Swing reinstalls UIs after a look-and-feel change.
	 */
	public void updateUI() {
		setUI(new BigButtonUI());
	}
}
