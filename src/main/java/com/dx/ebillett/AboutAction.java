/*
 * Builds the About box from the application name plus the Version singleton's version string and
 * formatted date, and shows it through MainFrame as an info dialog.
 */
package com.dx.ebillett;

import com.dx.common.ApplicationValues;
import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.version.Version;

import java.awt.event.ActionEvent;

/**
 * Tells which program and version this is.
 */
public class AboutAction extends GenericAction {

	public AboutAction() {
		super("Om", "Om programmet");
	}

	public void actionPerformed(ActionEvent e) {
		String name = ApplicationValues.getInstance().getApplicationName();
		// The name serves both in the message body and in the dialog title.
		MainFrame.showInfo(name + "\nVersjon " + Version.getInstance().getVersionString() + " (" + Version.getInstance().getFormattedDate() + ")", "Om " + name);
	}
}
