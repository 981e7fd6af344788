/*
 * Recounts one show's tickets in the database and corrects its stored sold and reserved counters.
 * It reloads the show with its sale row, sums the ticket counts and counts the open reservation
 * details. It then applies the differences through the show's update methods, reloads the shared
 * show model and reports the numbers before and after.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.List;

// Counts the sold and reserved tickets of the chosen show again and corrects the show's counters.
public class CountTicketAndReservationAction extends GenericAction {

	private ShowContainer showContainer;

	public CountTicketAndReservationAction() {
		super("Tell solgte og reserverte", "Tell opp solgte og reserverte billetter for valgt forestilling");
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		// When no container is set, this is treated the same as having no selection.
		Show selected = showContainer != null ? showContainer.getSelectedShow() : null;
		if (selected == null) {
			MainFrame.showInfo("Velg en forestilling først", "Tell billetter");
			return;
		}
		try {
			long id = selected.getShowID();
			// The show is loaded fresh rather than taken from the selection, so the counters
			// compared are the stored ones. If no row exists, get(0) throws and the error is shown
			// below.
			List<Show> list = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", id);
			Show show = list.get(0);
			int sold = Database.count("select sum(antall) from ixshow_tickets where show_id = ?", id);
			// A reservation counts only while brukt and deleted are null and it is neither cleared
			// nor dropped.
			int reserved = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and brukt is null and deleted is null and not cleared and not dropped", id);
			String before = String.format("Før: %d solgt, %d reservert", show.getSolgt(), show.getReservert());
			// The update methods take a difference. For example, 40 stored and 43 counted gives
			// updateSolgtAntall(3), and 0 when the counter is already right.
			show.updateSolgtAntall(sold - show.getSolgt());
			show.updateReservertAntall(reserved - show.getReservert());
			// The reload makes the corrected counters reach the shared model.
			InternalModel.getInstance().reloadShows();
			MainFrame.showInfo(String.format("%s\nNå: %d solgt, %d reservert", before, sold, reserved), "Tell billetter");
		} catch (Exception ex) {
			MainFrame.showError(ex);
		}
	}
}
