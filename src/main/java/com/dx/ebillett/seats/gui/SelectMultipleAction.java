/*
 * Collects the clicked seats for one show in a pending list while the action is selected. toggle
 * adds a seat or removes it again, and a seat from a different show discards the list first.
 * Turning the action off hands a copy of the list to the shopping basket and empties it, and
 * isPending lets the seat map tell which seats are pending.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

// Turns multiple selection in the seat map on and off: the seats clicked while it is on go into the
// shopping basket together when it is turned off.
public class SelectMultipleAction extends GenericAction {

	private final ArrayList<Seat> pending = new ArrayList<Seat>();
	private Show show;

	public SelectMultipleAction() {
		super("Velg flere seter", "Velg flere seter og legg dem i handlekurven samlet", null, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
		setSelected(false);
	}

	public void actionPerformed(ActionEvent e) {
		setSelected(!isSelected());
		if (!isSelected() && pending.size() > 0) {
			// A copy is passed so that clearing pending on the next line does not empty what the
			// basket was given.
			ShoppingBasket.getInstance().update(show, new ArrayList<Seat>(pending));
			pending.clear();
		}
		WarningLabel.getInstance().setWarning(isSelected() ? "Velg setene, og trykk Ctrl+M for å legge dem i handlekurven" : null);
	}

	public void toggle(Show s, List<Seat> seats) {
		// Seats of a new show replace the pending ones instead of mixing two shows.
		if (!s.equals(show)) {
			pending.clear();
			show = s;
		}
		for (Seat seat : seats) {
			// When remove returns false the seat was not pending, so it is added; a second click
			// on the same seat takes it out again.
			if (!pending.remove(seat)) {
				pending.add(seat);
			}
		}
	}

	public boolean isPending(Show s, Seat seat) {
		return s != null && s.equals(show) && pending.contains(seat);
	}
}
