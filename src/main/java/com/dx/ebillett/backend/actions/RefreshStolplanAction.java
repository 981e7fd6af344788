/*
 * Reloads the seat plan held in SalCache for the show picked in its container. setContainer must
 * be called before the action fires.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;

// Verktøy > Oppdater stolplan: loads the seat plan of the picked show's hall again.
public class RefreshStolplanAction extends GenericAction {
	private ShowContainer container;

	public RefreshStolplanAction() {
		super("Oppdater stolplan", "Hent stolplanen til forestillingen p\u00e5 nytt");
	}

	public void setContainer(ShowContainer container) {
		this.container = container;
	}

	public void actionPerformed(ActionEvent e) {
		Show show = container.getSelectedShow();
		// With no show picked it only shows an error; any failure during the reload is also shown
		// in an error dialog.
		if (show == null) {
			GuiUtil.showError("Velg en forestilling f\u00f8rst (Vis > Kalender)", "Ingen forestilling");
			return;
		}
		try {
			SalCache.getInstance().reload(show);
		} catch (Exception ex) {
			GuiUtil.showError(ex);
		}
	}
}
