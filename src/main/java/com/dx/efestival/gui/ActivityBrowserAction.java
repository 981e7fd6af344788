/*
 * Opens a TableBrowser over the partner's aktivitet rows, ordered by tid_fra.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

// Arrangement menu: lists the partner's aktiviteter.
public class ActivityBrowserAction extends GenericAction {

	public ActivityBrowserAction() {
		super("Aktiviteter", "Vis aktiviteter");
	}

	public void actionPerformed(ActionEvent e) {
		// Each click builds a new browser using the partner id current at that moment.
		new TableBrowser("Aktiviteter", "select * from aktivitet where partner_id = ? order by tid_fra", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
