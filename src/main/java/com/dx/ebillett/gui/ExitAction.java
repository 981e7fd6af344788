package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

/**
 * Logs out (if logged in) and ends the program.
 */
public class ExitAction extends GenericAction {

	public ExitAction() {
		super("Avslutt", "Avslutt programmet");
	}

	public void actionPerformed(ActionEvent e) {
		// true ends the program after logout, where LogoutAction passes false.
		Connection.getInstance().disconnect(true);
	}
}
