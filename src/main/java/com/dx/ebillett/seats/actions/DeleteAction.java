/*
 * Bound to the Delete key. Passes the rows selected in the attached basket GUI to
 * ShoppingBasket.deleteRows in one call. With no GUI attached, the empty array means nothing is
 * deleted.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// Takes the chosen rows out of the shopping basket and frees their seats.
public class DeleteAction extends GenericAction {

	private ShoppingBasketGUI gui;

	public DeleteAction() {
		super("Slett", "Fjern valgte rader fra handlekurven", ImageLoader.loadImageIcon("icons", "basket_delete.png"), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
	}

	public void setShoppingBasketGUI(ShoppingBasketGUI gui) {
		this.gui = gui;
	}

	public void actionPerformed(ActionEvent e) {
		int[] rows = gui != null ? gui.getSelectedRows() : new int[0];
		// An empty selection skips the call completely.
		if (rows.length > 0) {
			ShoppingBasket.getInstance().deleteRows(rows, false, false, true);
		}
	}
}
