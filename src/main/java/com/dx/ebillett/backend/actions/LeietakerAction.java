/*
 * Opens a TableBrowser with every column of the connected partner's tenant rows, sorted by name,
 * with the partner id as the only argument.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.TableBrowser;

import java.awt.event.ActionEvent;

// Vedlikehold > Leietakere: the tenants renting the partner's venues.
public class LeietakerAction extends GenericAction {

	public LeietakerAction() {
		super("Leietakere", "Vis leietakere");
	}

	public void actionPerformed(ActionEvent e) {
		new TableBrowser("Leietakere", "select * from leietaker where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
