package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;
import java.io.IOException;

// Verktøy > Infomail: opens the partner's info-mail page on the report server in the browser.
public class OpenInfoMailAction extends GenericAction {

	public OpenInfoMailAction() {
		super("Infomail", "Send infomail til kunder");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The partner id goes into the p_id query parameter. A failure to open the browser is
			// shown in an error dialog rather than thrown.
			IOUtil.openUrl("https://legacy.example/infomail/index.php?p_id=" + Connection.getInstance().getPartner().getPartnerID());
		} catch (IOException ex) {
			GuiUtil.showError(ex);
		}
	}
}
