package com.dx.help;

import com.dx.common.BareBonesBrowserLaunch;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Remote support through TeamViewer: opens the TeamViewer QuickSupport download in the browser;
 * the user runs it and reads the id and password to support.
 */
public class TeamViewerSupport extends GenericAction {

	public TeamViewerSupport() {
		super("TeamViewer", "Fjernhjelp fra support via TeamViewer");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// A failure to open the browser is shown to the user as an error, so the action itself
			// never throws.
			BareBonesBrowserLaunch.openURL("https://www.teamviewer.com/download/");
		} catch (IOException ex) {
			GuiUtil.showError(ex);
		}
	}
}
