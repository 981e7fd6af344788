/*
 * Opens a TableBrowser over the logged-in partner's accreditation groups, sorted by name.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

// Arrangement menu: lists the partner's akkrediteringsgrupper.
public class AcreditGroupBrowserAction extends GenericAction {

	public AcreditGroupBrowserAction() {
		super("Akkrediteringsgrupper", "Vis akkrediteringsgrupper");
	}

	public void actionPerformed(ActionEvent e) {
		// The partner id is read at click time, and each click builds a new browser.
		new TableBrowser("Akkrediteringsgrupper", "select * from akkrediteringsgruppe where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
