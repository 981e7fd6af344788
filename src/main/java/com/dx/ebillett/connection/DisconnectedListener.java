package com.dx.ebillett.connection;

// Told when the client has logged out.
public interface DisconnectedListener {

	/**
	 * Called once logout is done; MainFrame answers by showing its login screen again.
	 */
	void disconnected();
}
