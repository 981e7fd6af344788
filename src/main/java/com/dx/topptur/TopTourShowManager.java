package com.dx.topptur;

import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

// The season show the topptur windows work on: the show picked in the back office.
public class TopTourShowManager {
	private static TopTourShowManager instance;
	private ShowContainer showContainer;

	public static synchronized TopTourShowManager getInstance() {
		if (instance == null) {
			instance = new TopTourShowManager();
		}
		return instance;
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	public Show getShow() {
		return showContainer != null ? showContainer.getSelectedShow() : null;
	}

	public Show getSelectedShow() {
		return getShow();
	}
}
