package com.dx.ebillett;

import com.dx.ebillett.models.Show;

/**
 * Told when a show is selected somewhere in the program.
 */
public interface ShowSelectionListener {

	/**
	 * source is the object that fired the selection. show is the selected show.
	 */
	void showSelected(Object source, Show show);
}
