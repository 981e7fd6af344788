/*
 * A read-only table model that select fills with the time, status and message rows logged for one
 * web-shop receipt, oldest first. The table name is fixed at construction, so a subclass can read
 * another log table with the same columns.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.models.Ebreceipt;

import java.util.List;

import javax.swing.table.DefaultTableModel;

// The log lines the payment service (Paynet) wrote for a web-shop purchase (paynet_log).
public class PaynetLogModel extends DefaultTableModel {

	private final String table;

	public PaynetLogModel() {
		this("paynet_log");
	}

	protected PaynetLogModel(String table) {
		super(new Object[] { "Tidspunkt", "Status", "Melding" }, 0);
		this.table = table;
	}

	public void select(Ebreceipt receipt) {
		// Cleared first, so a null receipt or a failed query leaves no rows from the previous
		// receipt.
		setRowCount(0);
		if (receipt == null) {
			return;
		}
		try {
			List<DefaultDataObject> rows = DataObject.load(DefaultDataObject.class, "select tidspunkt, status, melding from " + table + " where ebreceipt_id = ? order by tidspunkt", receipt.getId());
			for (DefaultDataObject row : rows) {
				// Cells are taken in the iteration order of the map from getValues; they line up
				// with the three headers only if that order is the select's column order.
				addRow(row.getValues().values().toArray());
			}
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
