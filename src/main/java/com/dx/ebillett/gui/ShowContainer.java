package com.dx.ebillett.gui;

import com.dx.ebillett.models.Show;

import java.util.List;

import javax.swing.event.ListSelectionListener;

/**
 * A view where the user picks shows (the sales client's show list, the back office's show picker).
 */
public interface ShowContainer {

	Show getSelectedShow();

	/**
	 * The let-in lookup and the used count filter on this whole list, not just the first selected
	 * show.
	 */
	List<Show> getSelectedShows();

	void addListSelectionListener(ListSelectionListener listener);
}
