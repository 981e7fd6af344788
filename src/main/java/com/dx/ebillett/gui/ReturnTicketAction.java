/*
 * Asks for comma-separated ticket IDs and parses all of them before doing anything; one bad token
 * aborts the whole action. It then calls TransactionManager.returnTickets on a worker thread under
 * the overlay, and reports the IDs not annulled or a success count.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Reference;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.ebillett.models.TransactionManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Annuls (returns) tickets by their ticket IDs; the refund goes through TransactionManager.
 */
public class ReturnTicketAction extends GenericAction {

	public ReturnTicketAction() {
		super("Annuller", "Annuller (returner) billetter", ImageLoader.loadImageIcon("dx", "return.png"));
	}

	public void actionPerformed(ActionEvent e) {
		String input = new SimpleInputDialog(MainFrame.getMainFrame(), "Annuller billetter", "Oppgi billettid. Bruk komma for å fylle inn flere id'er").getInput();
		// Null means the dialog was cancelled.
		if (input == null) {
			return;
		}
		final ArrayList<Long> ids = new ArrayList<Long>();
		// Splits on commas and trims each piece: "12, 34,56" gives 12, 34 and 56. StringTokenizer
		// skips the empty piece between two commas, but a piece of only spaces trims to "" and
		// fails the parse.
		StringTokenizer tokenizer = new StringTokenizer(input, ",");
		while (tokenizer.hasMoreTokens()) {
			String id = tokenizer.nextToken().trim();
			try {
				ids.add(Long.valueOf(id));
			} catch (NumberFormatException e1) {
				MainFrame.showError(id + " er ikke en gyldig id", "Ugyldig id");
				return;
			}
		}
		// Input such as "" or "," yields no ids, and the action ends without a message.
		if (ids.size() == 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Annullerer billetter");
					// The holder starts FALSE, and the success message appears only if it holds
					// TRUE after the call.
					Reference<Boolean> success = new Reference<Boolean>(Boolean.FALSE);
					List<Long> notReturned = TransactionManager.getInstance().returnTickets(ids, success);
					LoadingPage.getInstance().dispose();
					// IDs that were not annulled take precedence. If none are listed and success
					// is not TRUE, no message is shown at all.
					if (notReturned != null && notReturned.size() > 0) {
						MainFrame.showError("Disse billettene ble ikke annullert: " + TextUtil.list(notReturned), "Feil under annullering");
					} else if (Boolean.TRUE.equals(success.ref)) {
						MainFrame.showInfo(ids.size() + " " + TextUtil.multi("billett", ids.size()) + " annullert", "Annullert");
					}
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Feil under annullering", e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
