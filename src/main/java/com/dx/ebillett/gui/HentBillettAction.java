/*
 * Opens SlippInnDialog, then on a worker thread loads the partner's matching receipts under the
 * LoadingPage overlay. It passes them to SoldTicketsDialog with PrintAction, or reports that none
 * were found. The lookup uses exactly one key, picked in a fixed order. Number and database errors
 * end as error dialogs.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.ebillett.SoldTicketAction;
import com.dx.ebillett.SoldTicketsDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Hands out tickets bought on the web: finds the purchase by ticket ID, card digits or
 * reference number and prints the tickets the user picks.
 */
public class HentBillettAction extends GenericAction {

	/**
	 * The base query ends in "and " so that each branch can append its one condition; the partner
	 * id is always the first parameter.
	 */
	private static final String RECEIPTS = "select * from ebreceipt where ebreceipt.t_status = 23 and ebreceipt.partner_id = ? and ";

	public HentBillettAction() {
		super("Hent billett", "Skriv ut billetter kjøpt på nett", ImageLoader.loadImageIcon("dx", "hentbillett.png"));
	}

	public void actionPerformed(ActionEvent e) {
		final SlippInnDialog dialog = new SlippInnDialog("Hent billett");
		if (!dialog.display()) {
			return;
		}
		// Runs the query off the event thread so the window stays responsive while the overlay is
		// up.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Henter billetter");
					Long partnerID = Long.valueOf(Connection.getInstance().getPartner().getPartnerID());
					List<Ebreceipt> receipts;
					// Key priority: ticket ID first, then card digits, and the reference number
					// only when neither of the others is given.
					if (dialog.getBillettID() != null) {
						receipts = DataObject.load(Ebreceipt.class, RECEIPTS + "id in (select ebreceipt_id from ixshow_tickets where ticket_id = ?)",
								partnerID, Long.valueOf(dialog.getBillettID()));
					} else if (dialog.getKredittKort() != null) {
						// Matches card numbers that end with the given digits: "1234" becomes the
						// pattern "%1234".
						receipts = DataObject.load(Ebreceipt.class, RECEIPTS + "c_no like ?", partnerID, "%" + dialog.getKredittKort());
					} else {
						// The reference number is read as hexadecimal, so "1F" looks up id 31; a
						// non-hex text throws NumberFormatException, which is caught below.
						receipts = DataObject.load(Ebreceipt.class, RECEIPTS + "id = ?", partnerID, Long.valueOf(dialog.getRefNr(), 16));
					}
					// Hides the overlay before any result dialog appears; the finally block hides
					// it again when an exception skips this line.
					LoadingPage.getInstance().dispose();
					if (receipts.size() > 0) {
						new SoldTicketsDialog(new PrintAction(), receipts);
					} else {
						MainFrame.showInfo("Fant ingen kjøp", "Ingen billetter");
					}
				} catch (NumberFormatException e) {
					MainFrame.showError("Ugyldig nummer: " + e.getMessage(), "Hent billett");
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Feil under henting", e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	private static class PrintAction extends SoldTicketAction {

		PrintAction() {
			super("Skriv ut");
		}

		/**
		 * Prints all tickets first and only then raises and saves each one's print count. If
		 * printing throws, no count changes; if a save fails partway, the earlier tickets stay
		 * saved.
		 */
		public void doIt(List<TicketVar> tickets) throws Exception {
			PrinterManager.getInstance().getPrinter().print(tickets);
			for (int i = 0; i < tickets.size(); i++) {
				tickets.get(i).updateTimesPrinted();
				tickets.get(i).save();
			}
		}
	}
}
