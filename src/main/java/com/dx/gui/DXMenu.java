package com.dx.gui;

import javax.swing.JMenu;

/**
 * Menu of the suite's menu bars, optionally with a mnemonic.
 */
public class DXMenu extends JMenu {

	public DXMenu(String title) {
		super(title);
	}

	public DXMenu(String title, Character mnemonic) {
		super(title);
		// The mnemonic is unboxed, so null throws NullPointerException; use the other constructor.
		setMnemonic(mnemonic.charValue());
	}
}
