package com.dx.ebillett.seats;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

// Status-bar item naming the seat under the mouse in the seat map.
public class PlacementItem extends JLabel {

	/**
	 * Only the last constructed item gets updates; before one exists, setPlacement does nothing.
	 */
	private static PlacementItem instance;

	public PlacementItem() {
		instance = this;
		setBorder(new EmptyBorder(0, 8, 0, 8));
	}

	public static void setPlacement(String text) {
		if (instance != null) {
			instance.setText(text);
		}
	}
}
