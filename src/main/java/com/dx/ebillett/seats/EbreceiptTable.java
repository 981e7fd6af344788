/*
 * A single-selection table over a private list of web-shop receipts. search builds a parameterised
 * select on ebreceipt from the filters that are filled, always restricted to the logged-in
 * partner, newest first and at most 500 rows. It loads the rows and swaps them into the list on
 * the event thread. The inner model reads that list for every cell, so the list changes only
 * inside that event-thread step.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

// The web-shop purchases (ebreceipt) found by the search in SearchEbreceipt.
public class EbreceiptTable extends JTable {

	/**
	 * The column order must match the cases in getValueAt, where the last column is served by
	 * default.
	 */
	private static final String[] COLUMNS = { "Ref", "Dato", "Forestilling", "Antall", "Beløp", "Kort", "Epost", "Status" };
	private final ArrayList<Ebreceipt> receipts = new ArrayList<Ebreceipt>();
	private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private final Model model = new Model();

	public EbreceiptTable() {
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * The string filters must be non-null because trim is called on them, and a filter that is
	 * empty after trimming is skipped. A null show or date adds no condition.
	 */
	public void search(Show show, String ccPre, String ccPost, String epost, Date date, boolean history, String refNr, SearchEbreceipt.SelectionParameter param) {
		StringBuilder sql = new StringBuilder("select * from ebreceipt where partner_id = ?");
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(Connection.getInstance().getPartner().getPartnerID());
		if (show != null) {
			sql.append(" and frs_id = ?");
			args.add(show.getShowID());
		}
		if (ccPre.trim().length() > 0 || ccPost.trim().length() > 0) {
			// Both card parts go into one pattern. For example, "444433" and "1111" give
			// "444433%1111", which matches numbers that start and end with those digits. With only
			// one part filled, that side stays open.
			sql.append(" and c_no like ?");
			args.add(ccPre.trim() + "%" + ccPost.trim());
		}
		if (epost.trim().length() > 0) {
			sql.append(" and mailadr like ?");
			args.add("%" + epost.trim() + "%");
		}
		if (date != null) {
			sql.append(" and date(dato) = ?");
			// The date is bound as a java.sql.Date and compared with the date part of dato, so the
			// time of day is ignored.
			args.add(new java.sql.Date(date.getTime()));
		}
		if (refNr.trim().length() > 0) {
			// The reference matches either the numeric id as text or ssid, so the same value is
			// bound twice.
			sql.append(" and (cast(id as char) = ? or ssid = ?)");
			args.add(refNr.trim());
			args.add(refNr.trim());
		}
		if (!history) {
			// Without history, only receipts for shows dated today or later are found.
			sql.append(" and frs_id in (select frs_id from ixshow where dato >= curdate())");
		}
		// The status constants are written into the SQL text. BOUGHT keeps only OK, PAYMENT
		// excludes OK and refund, and any other value adds no status condition.
		if (param == SearchEbreceipt.SelectionParameter.BOUGHT) {
			sql.append(" and t_status = " + Ebreceipt.STATUS_OK);
		} else if (param == SearchEbreceipt.SelectionParameter.PAYMENT) {
			sql.append(" and t_status not in (" + Ebreceipt.STATUS_OK + ", " + Ebreceipt.STATUS_REFUND + ")");
		}
		sql.append(" order by dato desc limit 500");
		try {
			// Each filter appended its SQL and its arguments together, so the argument order
			// matches the placeholders.
			final List<Ebreceipt> found = DataObject.load(Ebreceipt.class, sql.toString(), args.toArray());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					receipts.clear();
					receipts.addAll(found);
					model.fireTableDataChanged();
				}
			});
		} catch (Exception e) {
			// On failure the error is shown and the previous rows stay in the table.
			GuiUtil.showError(e);
		}
	}

	public Ebreceipt getSelectedReceipt() {
		int row = getSelectedRow();
		// No row sorter is set here, so the selected view row indexes the list directly.
		return row >= 0 ? receipts.get(row) : null;
	}

	private class Model extends AbstractTableModel {

		public int getRowCount() {
			return receipts.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column) {
			Ebreceipt r = receipts.get(row);
			switch (column) {
			case 0:
				return r.getId();
			case 1:
				// A receipt without a date shows an empty cell.
				return r.getDato() != null ? format.format(r.getDato()) : "";
			case 2:
				return r.getShow();
			case 3:
				return r.getAntall();
			case 4:
				return TextUtil.format(r.getTotam());
			case 5:
				return r.getCc();
			case 6:
				return r.getMailAddr();
			default:
				return r.getStatus();
			}
		}
	}
}
