/*
 * A menu action that opens a read-only TableBrowser over the logged-in partner's person rows,
 * sorted by etternavn and then fornavn. The partner id is read each time the action fires.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

// Arrangement menu: lists the partner's personer.
public class PersonBrowserAction extends GenericAction {

	public PersonBrowserAction() {
		super("Personer", "Vis personer");
	}

	public void actionPerformed(ActionEvent e) {
		new TableBrowser("Personer", "select * from person where partner_id = ? order by etternavn, fornavn", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
