/*
 * Opens the user guide address from the "userguide" setting in the system browser, falling back to
 * a built-in address when the setting is absent.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

/**
 * Opens the user guide in the browser.
 */
public class ShowUserguideAction extends GenericAction {

	public ShowUserguideAction() {
		super("Brukerveiledning", "Åpne brukerveiledningen i nettleseren");
	}

	public void actionPerformed(ActionEvent e) {
		// Any failure to open the address is reported in an error dialog that carries the
		// exception.
		try {
			IOUtil.openUrl(Settings.getInstance().getValue("userguide", "https://www.tickets.example/brukerveiledning.pdf"));
		} catch (Exception e1) {
			MainFrame.showError("Kunne ikke åpne brukerveiledningen: " + e1.getMessage(), "Brukerveiledning", e1);
		}
	}
}
