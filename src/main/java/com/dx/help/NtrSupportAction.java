package com.dx.help;

import com.dx.common.BareBonesBrowserLaunch;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Remote support through NTR Support: opens its start page in the browser, where the user
 * types the session code the vendor's support gives.
 */
public class NtrSupportAction extends GenericAction {

	public NtrSupportAction() {
		super("NTR Support", "Fjernhjelp fra support via NTR Support");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// A failure to open the browser is shown to the user as an error, so the action itself
			// never throws.
			BareBonesBrowserLaunch.openURL("https://www.ntrsupport.com/");
		} catch (IOException ex) {
			GuiUtil.showError(ex);
		}
	}
}
