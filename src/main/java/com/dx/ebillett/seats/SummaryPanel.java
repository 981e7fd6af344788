/*
 * Shows a one-line count summary for the selected show and refreshes it from five kinds of events.
 * The constructor registers the panel with the show selection funnel, the shopping basket (for
 * both basket and transaction events), the seat map model and the internal model. Every callback
 * ends in update. update reads the show fresh from InternalModel by its ID instead of using the
 * stored reference, so the counts come from the latest reload. seatsChanged first reloads the
 * changed show from the database.
 */
package com.dx.ebillett.seats;

import com.dx.common.ExceptionHandler;
import com.dx.db.DatabaseException;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.SalModelListener;

import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

// The counts of the chosen show: capacity, sold, reserved, free and in the shopping basket; read again
// whenever the seat map reloads changed seats (own reservations, drops, restores, clears, other tills' sales)
// and whenever the loaded shows change (as the show list does).
public class SummaryPanel extends JLabel implements ShowSelectionListener, ShoppingBasketListener, TransactionListener, SalModelListener, ShowListener {

	/**
	 * The show last passed to showSelected. It is null until then, and the label stays blank while
	 * it is null.
	 */
	private Show show;

	public SummaryPanel() {
		setOpaque(true);
		setBackground(Color.white);
		setBorder(new EmptyBorder(3, 8, 3, 8));
		ShowSelectionFunnel.getInstance().addShowSelectionListener(this);
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
		SalModel.getInstance().addModelListener(this);
		InternalModel.getInstance().addShowListener(this);
	}

	/**
	 * The work is deferred with invokeLater so the label is changed on the event dispatch thread,
	 * whichever thread the event came from. The show field is read when the Runnable runs, not
	 * when update is called.
	 */
	private void update() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A show that is not chosen, or is no longer in the internal model, blanks the
				// label instead of showing counts.
				Show s = show != null ? InternalModel.getInstance().getShow(show.getShowID()) : null;
				if (s == null) {
					setText(" ");
					return;
				}
				int inBasket = 0;
				ShoppingBasket b = ShoppingBasket.getInstance();
				// Adds up the ticket counts of every basket row whose show equals this one. For
				// example, rows of 2 and 3 tickets for this show and a row of 4 for another show
				// give 5.
				for (int i = 0; i < b.getRowCount(); i++) {
					if (s.equals(b.getShow(i))) {
						inBasket += b.getAntall(i);
					}
				}
				setText(String.format("Kapasitet %d   Solgt %d   Reservert %d   Ledig %d   I handlekurven %d", s.getTotalt(), s.getSolgt(), s.getReservert(), s.getLedig(), inBasket));
			}
		});
	}

	public void showSelected(Object source, Show show) {
		this.show = show;
		update();
	}

	public void shoppingBasketChanged(Show show, List<Seat> changed) {
		update();
	}

	public void transactionCompleted(int totPrice) {
		update();
	}

	public void transactionRolledBack() {
		update();
	}

	public void seatsChanged(Show show, List<Seat> seats) {
		try {
			// The changed show is reloaded before update so that the sold, reserved and free
			// counts read back include the new seat statuses. A database error is reported, and
			// the label is still updated from what the model holds.
			InternalModel.getInstance().reloadShow(show);
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
		}
		update();
	}

	public void showAdded(Partner partner, Show show) {
		update();
	}

	public void showRemoved(Partner partner, Show show) {
		update();
	}

	public void showChanged(Partner partner, Show show) {
		update();
	}
}
