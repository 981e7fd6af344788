/*
 * Opens a TableBrowser with all columns of the connected partner's order rows, newest id first,
 * with the partner id as the only argument.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.TableBrowser;

import java.awt.event.ActionEvent;

// Vedlikehold > Ordre: the partner's orders.
public class OrdreAction extends GenericAction {

	public OrdreAction() {
		super("Ordre", "Vis ordre");
	}

	public void actionPerformed(ActionEvent e) {
		new TableBrowser("Ordre", "select * from ordre where partner_id = ? order by id desc", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
