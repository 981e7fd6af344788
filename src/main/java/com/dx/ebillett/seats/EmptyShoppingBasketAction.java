/*
 * Builds the index of every basket row, from 0 to the row count minus one, and hands them all to
 * the basket's deleteRows, which does the removal; bound to Shift+Delete.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// Empties the shopping basket and frees its seats.
public class EmptyShoppingBasketAction extends GenericAction {

	public EmptyShoppingBasketAction() {
		super("Tøm handlekurven", "Fjern alt fra handlekurven", ImageLoader.loadImageIcon("icons", "basket_remove.png"), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		ShoppingBasket basket = ShoppingBasket.getInstance();
		int[] rows = new int[basket.getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		// An empty basket leads to no deleteRows call at all.
		if (rows.length > 0) {
			basket.deleteRows(rows, false, false, true);
		}
	}
}
