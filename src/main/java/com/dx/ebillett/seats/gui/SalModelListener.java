package com.dx.ebillett.seats.gui;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.util.List;

// Told when a reload of the seat statuses of a show finds seats whose status changed.
public interface SalModelListener {

	/**
	 * Called only with a non-empty list, and never for the first load of a show.
	 */
	void seatsChanged(Show show, List<Seat> seats);
}
