package com.dx.gui;

import java.awt.event.KeyEvent;

/**
 * Handles keys routed to it by a KeyEventMaster; returns true when it used the key.
 */
public interface KeyEventHandler {

	/**
	 * Returning true marks the key as used; see KeyEventMaster.processEvent.
	 */
	boolean keyTyped(KeyEvent e);

	boolean keyPressed(KeyEvent e);

	boolean keyReleased(KeyEvent e);
}
