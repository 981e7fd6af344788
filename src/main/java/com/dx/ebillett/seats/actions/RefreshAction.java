/*
 * Bound to F5. Reloads all shows, then the seat map of the show SalModel currently holds. The work
 * runs on a new thread so the database calls do not block the GUI.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// Reads the shows and the seat statuses of the chosen show from the database again.
public class RefreshAction extends GenericAction {

	public RefreshAction() {
		super("Oppdater", "Hent forestillinger og seter på nytt", ImageLoader.loadImageIcon("dx", "refresh.png"), KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
	}

	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Shows are reloaded first. Both steps share one try, so a failure in
					// reloadShows skips the seat map reload.
					InternalModel.getInstance().reloadShows();
					Show show = SalModel.getInstance().getShow();
					// With no show in SalModel, only the show list is reloaded.
					if (show != null) {
						SalModel.getInstance().reload(show);
					}
				} catch (Exception ex) {
					MainFrame.showError(ex);
				}
			}
		}).start();
	}
}
