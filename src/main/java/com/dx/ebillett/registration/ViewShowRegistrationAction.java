/*
 * Opens a non-modal dialog that lists the ticket holders registered for the show selected in the
 * show container. A new thread runs the query so the event thread stays free, and the shared
 * loading page is shown meanwhile. The table model is filled on that thread and passed to Swing
 * through invokeLater, where the dialog is built. Only tickets with no status, a positive count
 * and a participant name are listed, ordered by name.
 */
package com.dx.ebillett.registration;

import com.dx.db.Database;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowAction;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the registered participants (name, phone, e-mail on the tickets) of the selected show.
 */
public class ViewShowRegistrationAction extends ShowAction {

	/**
	 * The container is where getSelectedShow reads the show when the action fires.
	 */
	public ViewShowRegistrationAction(ShowContainer showContainer) {
		super("Vis påmeldinger", "Vis påmeldte deltakere til valgt forestilling");
		setShowContainer(showContainer);
	}

	public void actionPerformed(ActionEvent e) {
		final Show show = getSelectedShow();
		// With no selected show the action silently does nothing.
		if (show == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				ResultSet rs = null;
				try {
					LoadingPage.getInstance().showLoading("Henter påmeldinger");
					// Cells are read-only, and the last column shows "Ja" for used tickets and an
					// empty string otherwise.
					final DefaultTableModel model = new DefaultTableModel(new Object[] { "Billett ID", "Navn", "Telefon", "Epost", "Kategori", "Brukt" }, 0) {
						public boolean isCellEditable(int row, int column) {
							return false;
						}
					};
					// The show id is bound to the single placeholder, and the join keeps only
					// tickets whose price_id has a price row, which supplies the category text.
					rs = Database.query("select ixshow_tickets.ticket_id, deltaker_navn, deltaker_telefon, deltaker_epost, ixshow_prices.text, used"
							+ " from ixshow_tickets, ixshow_prices where ixshow_tickets.price_id = ixshow_prices.price_id and ixshow_tickets.show_id = ?"
							+ " and ixshow_tickets.status is null and ixshow_tickets.antall > 0 and deltaker_navn is not null order by deltaker_navn", show.getShowID());
					while (rs.next()) {
						model.addRow(new Object[] { rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getBoolean(6) ? "Ja" : "" });
					}
					// The model is complete before this runs, so the row count in the title
					// matches the table.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JDialog dialog = new JDialog(MainFrame.getMainFrame(), "Påmeldinger: " + show.getTittel() + " (" + model.getRowCount() + ")", false);
							dialog.getContentPane().add(new JScrollPane(new JTable(model)));
							dialog.setSize(800, 500);
							dialog.setLocationRelativeTo(MainFrame.getMainFrame());
							dialog.setVisible(true);
						}
					});
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Feil under henting av påmeldinger", e);
				} finally {
					// The finally block runs on success and on failure, so the loading page closes
					// even when the query throws, possibly before the dialog appears because
					// invokeLater returns at once.
					Database.release(rs);
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
