package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

/**
 * Logs out; the main window goes back to the login screen.
 */
public class LogoutAction extends GenericAction {

	public LogoutAction() {
		super("Logg ut", "Logg ut og vis innloggingen");
	}

	public void actionPerformed(ActionEvent e) {
		Connection.getInstance().disconnect(false);
	}
}
