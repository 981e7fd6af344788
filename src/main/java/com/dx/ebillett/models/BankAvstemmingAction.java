/*
 * Runs a count and a sum over one shared filter, so both figures cover exactly the same rows, and
 * shows them in one info dialog. A database error is shown instead of the totals.
 */
package com.dx.ebillett.models;

import com.dx.common.GenericAction;
import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

// Bank reconciliation: today's card payments of the partner, to compare with the card terminal's own total.
public class BankAvstemmingAction extends GenericAction {

	public BankAvstemmingAction() {
		super("Bankavstemming", "Vis dagens kortbetalinger for avstemming mot bankterminalen");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Joins payments to their transaction and keeps only those of the logged-in partner, with
		// the card method, dated from the start of today on.
		String sql = "from eb_betaling, eb_transaksjoner where eb_betaling.transaksjons_id = eb_transaksjoner.id and eb_transaksjoner.partner_id = ? "
				+ "and eb_betaling.method = ? and eb_betaling.dato >= curdate()";
		try {
			long partnerID = Connection.getInstance().getPartner().getPartnerID();
			int count = Database.count("select count(*) " + sql, partnerID, Payment.PaymentMethod.CARD);
			double sum = Database.sum("select sum(eb_betaling.belop) " + sql, partnerID, Payment.PaymentMethod.CARD);
			MainFrame.showInfo(String.format("Kortbetalinger i dag: %d, totalt kr %s", count, TextUtil.format(sum)), "Bankavstemming");
		} catch (DatabaseException ex) {
			MainFrame.showError(ex);
		}
	}
}
