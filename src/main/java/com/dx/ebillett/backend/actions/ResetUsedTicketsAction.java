/*
 * After the user confirms, a single update clears the used flag and the used time on the picked
 * show's used tickets, then reports the number returned by the update.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

// Billetter > Nullstill brukte billetter: marks every ticket of the picked show as not used.
public class ResetUsedTicketsAction extends GenericAction {
	private ShowContainer showContainer;

	public ResetUsedTicketsAction(ShowContainer showContainer) {
		super("Nullstill brukte billetter", "Merk alle billetter til forestillingen som ubrukte");
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		Show show = showContainer.getSelectedShow();
		if (show == null) {
			GuiUtil.showError("Velg en forestilling f\u00f8rst (Vis > Kalender)", "Ingen forestilling");
			return;
		}
		// Answering No or closing the dialog leaves every ticket untouched.
		if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Nullstille brukte billetter for " + show + "?", "Nullstill", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			// The "and used" filter restricts the update to tickets already marked used; the count
			// shown is the value Database.execute returns for this statement.
			long count = Database.execute("update ixshow_tickets set used = 0, used_date_time = null where show_id = ? and used", show.getShowID());
			GuiUtil.showInfo("Nullstilt", count + " billetter er nullstilt");
		} catch (DatabaseException ex) {
			GuiUtil.showError(ex);
		}
	}
}
