package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.util.List;

// Told when seats of a show come into or leave the shopping basket.
public interface ShoppingBasketListener {

	/**
	 * changed holds only the seats that moved; listeners read the basket themselves for anything
	 * more.
	 */
	void shoppingBasketChanged(Show show, List<Seat> changed);
}
