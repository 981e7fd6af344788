/*
 * Opens a TableBrowser on the connected partner's own row, showing four selected columns, with the
 * partner id bound as the only query argument.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.TableBrowser;

import java.awt.event.ActionEvent;

// Vedlikehold > Grunndata: the partner's own record.
public class OpenBasicInfoAction extends GenericAction {

	public OpenBasicInfoAction() {
		super("Grunndata", "Vis grunndata for partner");
	}

	public void actionPerformed(ActionEvent e) {
		new TableBrowser("Grunndata", "select partner_id, navn, billettreklame, epost from ixpartner where partner_id = ?", Connection.getInstance().getPartner().getPartnerID()).display();
	}
}
