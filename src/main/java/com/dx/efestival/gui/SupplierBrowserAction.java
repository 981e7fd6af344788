package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

// Arrangement menu: lists the partner's leverand\u00f8rer.
public class SupplierBrowserAction extends GenericAction {

	public SupplierBrowserAction() {
		super("Leverand\u00f8rer", "Vis leverand\u00f8rer");
	}

	/**
	 * Every run opens a fresh browser limited to the current partner's suppliers, sorted by name.
	 */
	public void actionPerformed(ActionEvent e) {
		new TableBrowser("Leverand\u00f8rer", "select * from leverandor where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
