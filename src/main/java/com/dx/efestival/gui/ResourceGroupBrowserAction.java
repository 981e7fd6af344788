/*
 * A menu action that opens a read-only TableBrowser over the logged-in partner's ressursgruppe
 * rows, sorted by navn. The partner id is read each time the action fires.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

// Arrangement menu: lists the partner's ressursgrupper.
public class ResourceGroupBrowserAction extends GenericAction {

	public ResourceGroupBrowserAction() {
		super("Ressursgrupper", "Vis ressursgrupper");
	}

	public void actionPerformed(ActionEvent e) {
		new TableBrowser("Ressursgrupper", "select * from ressursgruppe where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
