/*
 * Shows the tickets of one web-shop receipt in a Swing table. select reloads the shared tickets
 * list from the database for the given receipt and then fires a full data change.
 * updateTimesPrinted swaps in one changed ticket and refreshes only its row. The inner Model reads
 * that same list, so the table's row count and order are those of the list.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

// The tickets of the chosen web-shop purchase.
public class EbreceiptTicketsTable extends JTable {

	/**
	 * The column order here must match the case numbers in Model.getValueAt; the last column,
	 * "Status", is served by the default branch.
	 */
	private static final String[] COLUMNS = { "Billett", "Kategori", "Pris", "Plass", "Skrevet ut", "Status" };
	/**
	 * Shared by the table and Model: a row index in the table is an index in this list.
	 */
	private final ArrayList<TicketVar> tickets = new ArrayList<TicketVar>();
	private final Model model = new Model();

	public EbreceiptTicketsTable() {
		setModel(model);
	}

	public void select(Ebreceipt receipt) {
		// Clearing first means a null receipt or a failed load leaves the table empty instead of
		// showing the previous receipt's tickets.
		tickets.clear();
		if (receipt != null) {
			try {
				// Joins each ticket to its show, price, partner, seat, seat group, section,
				// receipt and purchase item; the one parameter limits the rows to this receipt's
				// tickets.
				List<TicketVar> list = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.ebreceipt_id = ?", receipt.getId());
				tickets.addAll(list);
			} catch (Exception e) {
				// On a load error the list stays empty and the error is shown; the table is still
				// refreshed below.
				GuiUtil.showError(e);
			}
		}
		// Fired in every case, including a null receipt, so the view drops the rows removed by
		// clear.
		model.fireTableDataChanged();
	}

	public void updateTimesPrinted(TicketVar ticket) {
		// indexOf matches by equals; a ticket that is not in the list gives -1 and is ignored.
		int row = tickets.indexOf(ticket);
		if (row >= 0) {
			// Storing the passed object keeps its new print count, and firing for the single row
			// repaints only that row.
			tickets.set(row, ticket);
			model.fireTableRowsUpdated(row, row);
		}
	}

	private class Model extends AbstractTableModel {

		public int getRowCount() {
			return tickets.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column) {
			TicketVar t = tickets.get(row);
			switch (column) {
			case 0:
				return t.getBillettID();
			case 1:
				return t.getKategori();
			case 2:
				return TextUtil.format(t.getPrice());
			case 3:
				// Tickets without a seat show an empty cell; seat tickets show row and seat joined
				// by a space, e.g. "5 12".
				return t.isSeatTicket() ? t.getRow() + " " + t.getSeat() : "";
			case 4:
				return t.getTimesPrinted();
			default:
				// Annulled is checked first, so an annulled ticket that is also used shows
				// "Annullert"; a ticket that is neither shows an empty cell.
				return t.isAnnulled() ? "Annullert" : t.isUsed() ? "Brukt" : "";
			}
		}
	}
}
