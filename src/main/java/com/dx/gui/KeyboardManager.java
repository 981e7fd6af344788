package com.dx.gui;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

/**
 * Global keyboard watcher, installed with setInstance: it sees every key event of the program
 * before the focused component does, and hands it to the KeyEventMaster containing the focus.
 * Subclasses override dispatchKeyEvent to watch keys themselves (return true to swallow a key).
 */
public class KeyboardManager implements KeyEventDispatcher {

	private static KeyboardManager instance;

	public static void setInstance(KeyboardManager manager) {
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// The old dispatcher is removed first, so at most one instance watches keys.
		if (instance != null) {
			focusManager.removeKeyEventDispatcher(instance);
		}
		instance = manager;
		// Passing null only uninstalls the current instance.
		if (manager != null) {
			focusManager.addKeyEventDispatcher(manager);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent e) {
		// Walks from the focused component up through its parents; the innermost master that uses
		// the key wins, and outer ones never see it.
		for (Component c = e.getComponent(); c != null; c = c.getParent()) {
			if (c instanceof KeyEventMaster && ((KeyEventMaster) c).processEvent(e)) {
				e.consume();
				return true;
			}
		}
		// False lets normal dispatching deliver the key.
		return false;
	}
}
