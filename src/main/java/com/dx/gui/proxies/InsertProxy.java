package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

/**
 * A view that can create a new object when the user chooses "Ny".
 */
public interface InsertProxy {

	/**
	 * Read again each time Proxies.update() notifies the insert command.
	 */
	boolean canInsert();

	void doInsert(ActionEvent e);
}
