/*
 * Opens the bundle /Applications/<name>.app with the desktop's default handler, so "admin" opens
 * /Applications/admin.app. A missing bundle, or a platform without Desktop support, ends in an
 * error dialog that names the program.
 */
package com.dx.ebillett.mac;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Starts another eBillett program installed as a Mac application ("admin", "billett").
 */
public class StartMacAppAction extends GenericAction {

	private String application;

	public StartMacAppAction(String application) {
		super("Start " + application, "Start programmet " + application);
		this.application = application;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			Desktop.getDesktop().open(new File("/Applications", application + ".app"));
		} catch (Exception e1) {
			MainFrame.showError("Kunne ikke starte " + application + ": " + e1.getMessage(), "Start " + application, e1);
		}
	}
}
