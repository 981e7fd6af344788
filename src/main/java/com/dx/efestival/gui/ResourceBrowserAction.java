/*
 * A menu action that opens a read-only TableBrowser over the logged-in partner's ressurs rows,
 * sorted by navn. The partner id is read each time the action fires.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

// Arrangement menu: lists the partner's ressurser.
public class ResourceBrowserAction extends GenericAction {

	public ResourceBrowserAction() {
		super("Ressurser", "Vis ressurser");
	}

	public void actionPerformed(ActionEvent e) {
		new TableBrowser("Ressurser", "select * from ressurs where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
