/*
 * Opens a non-modal dialog with a TicketsLogTable for the show chosen in the attached
 * ShowContainer. Buttons reprint, return or reload the selected tickets. Each button acts on the
 * table's current selection and then refreshes the table so it shows the new state. Closing the
 * dialog releases the table. With no container or no chosen show, the action only shows a prompt.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Reference;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

// Lists the tickets of the chosen show; chosen tickets can be printed again or returned.
public class TicketsLogAction extends GenericAction {

	/**
	 * Set through setShowContainer. While it is null, the action only asks the user to choose a
	 * show.
	 */
	private ShowContainer showContainer;

	public TicketsLogAction() {
		super("Billettlogg", "Vis billettene til valgt forestilling");
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		Show show = showContainer != null ? showContainer.getSelectedShow() : null;
		if (show == null) {
			MainFrame.showInfo("Velg en forestilling først", "Billettlogg");
			return;
		}
		final TicketsLogTable table = new TicketsLogTable(show);
		final JDialog dlg = new JDialog(MainFrame.getMainFrame(), "Billettlogg - " + show.getTittel(), false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton print = new JButton("Skriv ut på nytt");
		JButton annul = new JButton("Annuller");
		JButton refresh = new JButton("Oppdater");
		buttons.add(print);
		buttons.add(annul);
		buttons.add(refresh);
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					List<TicketVar> tickets = table.getSelectedTicketVars();
					int printed = 0;
					// Prints each selected ticket on its own, skipping those that
					// SearchEbreceipt.canPrint rejects, then raises and saves that ticket's print
					// count. An exception stops the loop, and the tickets handled before it stay
					// printed and saved.
					for (int i = 0; i < tickets.size(); i++) {
						TicketVar t = tickets.get(i);
						if (!SearchEbreceipt.canPrint(t)) {
							continue;
						}
						PrinterManager.getInstance().getPrinter().print(Arrays.asList(t));
						t.updateTimesPrinted();
						t.save();
						printed++;
					}
					// Warns only when tickets were selected but none printed. An empty selection
					// does nothing visible apart from the refresh.
					if (printed == 0 && tickets.size() > 0) {
						MainFrame.showWarning("Ingen billetter å skrive ut. Alle er enten annullert eller brukt", "Ingen å skrive ut");
					}
					table.refresh();
				} catch (Exception ex) {
					MainFrame.showError(ex);
				}
			}
		});
		annul.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Collects the BID of each selected ticket and passes them all in one
				// returnTickets call. With nothing selected, no call is made and the table is not
				// refreshed.
				ArrayList<Long> ids = new ArrayList<Long>();
				for (Ticket t : table.getSelectedTickets()) {
					ids.add(t.getBID());
				}
				try {
					if (ids.size() > 0) {
						TransactionManager.getInstance().returnTickets(ids, new Reference<Boolean>(false));
						table.refresh();
					}
				} catch (Exception ex) {
					MainFrame.showError(ex);
				}
			}
		});
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.refresh();
			}
		});
		// windowClosed fires because the dialog is disposed on close (set below), so release runs
		// once the dialog goes away.
		dlg.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				table.release();
			}
		});
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.getContentPane().add(new StripedScrollPane(table), BorderLayout.CENTER);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		dlg.setSize(1000, 600);
		GuiUtil.center(dlg);
		dlg.setVisible(true);
	}
}
