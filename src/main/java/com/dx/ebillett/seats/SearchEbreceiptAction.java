/*
 * Opens the web-shop purchase search, passing the show selected in the container when one is set,
 * else null.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

// Opens the search for web-shop purchases (ebillett), for the chosen show if wanted.
public class SearchEbreceiptAction extends GenericAction {

	/**
	 * Set through setShowContainer; while it is unset, the search is given no show.
	 */
	private ShowContainer showContainer;

	public SearchEbreceiptAction() {
		super("Søk ebillett", "Søk etter kjøp i nettbutikken", ImageLoader.loadImageIcon("dx", "search.png"));
	}

	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		new SearchEbreceipt(showContainer != null ? showContainer.getSelectedShow() : null).display();
	}
}
