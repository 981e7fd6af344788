/*
 * A modal dialog that loads every row for one ticket number and shows them in a
 * SearchEbillettResult pane inside a scroll pane. The constructor runs the query at once; display
 * then sizes, centers and shows the dialog, which blocks the application until it is closed.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Ticket;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

// Shows the details of one ticket (by its ticket number) in a SearchEbillettResult pane.
public class SearchEbillettResultDialog extends JDialog {
	private SearchEbillettResult result = new SearchEbillettResult();

	public SearchEbillettResultDialog(Window owner, long billettID) {
		// APPLICATION_MODAL blocks input to every other window of the application while the dialog
		// is open.
		super(owner, "Billett " + billettID, ModalityType.APPLICATION_MODAL);
		getContentPane().add(new JScrollPane(result));
		try {
			// Each sold row i1 is joined to its show, price category, seat, seat group, receipt,
			// reservation and seller. i2 is the row that i1.ref_id points to; its sale time and
			// seller are used as the annulled time and annulled-by. Seller names use the web
			// user's first and last name and fall back to the older username when no web user
			// matches.
			result.showTickets(DataObject.load(Ticket.class,
				"select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, " +
				"Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
				"if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
				"i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, " +
				"i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, " +
				"i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id " +
				"from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) " +
				"left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) " +
				"left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) " +
				"left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id " +
				"left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices " +
				"where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.ticket_id = ?", Long.valueOf(billettID)));
		} catch (DatabaseException e) {
			// A failed query leaves the pane empty; the dialog is still built and can be
			// displayed.
			GuiUtil.showError(e);
		}
	}

	public void display() {
		setSize(950, 450);
		GuiUtil.center(this);
		setVisible(true);
	}
}
