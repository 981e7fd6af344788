package com.dx.gui;

import java.awt.event.KeyEvent;

/**
 * A component that passes the keys typed inside it to its KeyEventHandlers (see KeyboardManager);
 * processEvent returns true when a handler used the key.
 */
public interface KeyEventMaster {

	/**
	 * True makes KeyboardManager consume the event, so the focused component never gets it.
	 */
	boolean processEvent(KeyEvent keyEvent);

	void addKeyEventHandler(KeyEventHandler keyEventHandler);

	void removeKeyEventHandler(KeyEventHandler keyEventHandler);
}
