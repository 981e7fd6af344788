package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Show;

/**
 * An action on the show selected in a ShowContainer (the show list or the show picker).
 */
public abstract class ShowAction extends GenericAction {

	private ShowContainer showContainer;

	public ShowAction(String name, String description) {
		super(name, description);
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	/**
	 * @return the selected show, or null after telling the user that none is selected
	 */
	protected Show getSelectedShow() {
		// setShowContainer must be called first. The error dialog is shown here, so callers only
		// need to check for null.
		Show show = showContainer.getSelectedShow();
		if (show == null) {
			MainFrame.showError("Ingen forestilling valgt", "Ingen forestilling");
		}
		return show;
	}
}
