/*
 * Queries today's transactions of the connected partner, newest first, and shows them in a
 * read-only table in a non-modal dialog. Any failure is shown as an error instead of the dialog.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.StripedScrollPane;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;

// Lists today's money transactions of the partner, with their payment methods and ticket counts.
public class TransactionLogAction extends GenericAction {

	public TransactionLogAction() {
		super("Transaksjonslogg", "Vis dagens transaksjoner");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// For each transaction, one subquery joins its payment methods with group_concat and
			// another sums its ticket counts. The partner ID is bound as the only parameter.
			List<DefaultDataObject> rows = DataObject.load(DefaultDataObject.class, "select t.id, t.dato, t.belop, (select group_concat(b.method) from eb_betaling b where b.transaksjons_id = t.id), "
					+ "(select sum(antall) from ixshow_tickets where transaksjons_id = t.id), t.ref_id from eb_transaksjoner t where t.partner_id = ? and t.dato >= curdate() order by t.id desc",
					Connection.getInstance().getPartner().getPartnerID());
			Object[][] data = new Object[rows.size()][];
			for (int i = 0; i < data.length; i++) {
				// Each loaded row becomes a table row, with its values in the order getValues
				// returns them. The six headers below follow the select list's order.
				data[i] = rows.get(i).getValues().values().toArray();
			}
			JTable table = new JTable(data, new Object[] { "Nr", "Tidspunkt", "Beløp", "Betaling", "Billetter", "Krediterer" });
			// A disabled JTable cannot be edited or selected.
			table.setEnabled(false);
			JDialog dlg = new JDialog(MainFrame.getMainFrame(), "Transaksjonslogg", false);
			dlg.getContentPane().add(new StripedScrollPane(table));
			dlg.setSize(700, 500);
			GuiUtil.center(dlg);
			dlg.setVisible(true);
		} catch (Exception ex) {
			MainFrame.showError(ex);
		}
	}
}
