/*
 * Reads the selected shows on the calling thread, then counts on a new thread so the database
 * queries do not hold up the window. A loading page shows meanwhile, followed by one summary line
 * per show, such as "Title: 12 av 40 brukt".
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.db.Database;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Shows, for the selected shows, how many of the sold tickets are used (let in).
 */
public class ViewUsedStatusAction extends GenericAction {

	private ShowContainer showContainer;

	public ViewUsedStatusAction(ShowContainer showContainer) {
		super("Vis innsluppet", "Vis hvor mange av de solgte billettene som er brukt");
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		final List<Show> shows = showContainer.getSelectedShows();
		if (shows == null || shows.size() == 0) {
			MainFrame.showError("Ingen forestilling valgt", "Ingen forestilling");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Teller billetter");
					StringBuffer text = new StringBuffer();
					for (int i = 0; i < shows.size(); i++) {
						Show show = shows.get(i);
						long sold = (long) Database.sum("select sum(antall) from ixshow_tickets where show_id = ?", show.getShowID());
						// Used tickets are rows flagged used, with no status and a positive
						// antall. The cast to long drops any fraction from the sum.
						long used = (long) Database.sum("select sum(antall) from ixshow_tickets where show_id = ? and used and status is null and antall > 0", show.getShowID());
						text.append(show.getTittel()).append(": ").append(used).append(" av ").append(sold).append(" brukt\n");
					}
					LoadingPage.getInstance().dispose();
					MainFrame.showInfo(text.toString(), "Innsluppet");
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Feil under telling", e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
