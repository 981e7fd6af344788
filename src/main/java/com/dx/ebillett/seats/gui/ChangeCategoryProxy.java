package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.CategoryOverview;
import com.dx.ebillett.seats.EmptyShoppingBasketAction;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.actions.DeleteAction;
import com.dx.ebillett.seats.actions.LastPaymentCardAction;
import com.dx.ebillett.seats.actions.RefreshAction;
import com.dx.ebillett.seats.actions.SellAction;
import com.dx.gui.KeyEventHandler;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

// Keys 1-9 in the sales window pick price category n: they change the category of the chosen
// basket row, or else put one ticket of that category of the chosen show into the basket.
// Ctrl+arrows move the seats of the basket in the seat map, and the keys of the window's actions
// that are not in a menu (Sell, Delete, ...) are handled here.
public class ChangeCategoryProxy implements KeyEventHandler {

	/**
	 * These actions are fired here by their keys. The first enabled one whose key matches wins.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends GenericAction>[] KEYED = new Class[] { SellAction.class, DeleteAction.class, RefreshAction.class, EmptyShoppingBasketAction.class,
			SelectMultipleAction.class, ShowFastListAction.class, LastPaymentCardAction.class };
	private final ShoppingBasketGUI basketGUI;
	private final ShowList showList;

	public ChangeCategoryProxy(ShoppingBasketGUI basketGUI, ShowList showList) {
		this.basketGUI = basketGUI;
		this.showList = showList;
	}

	public boolean keyTyped(KeyEvent e) {
		char ch = e.getKeyChar();
		// Only plain keys 1 to 9 count, and not while a text field has focus, so digits can still
		// be typed there.
		if (ch < '1' || ch > '9' || e.isControlDown() || e.isAltDown() || KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextComponent) {
			return false;
		}
		int row = basketGUI.getSelectedRow();
		// A chosen basket row takes precedence over the show chosen in the list.
		Show show = row >= 0 ? ShoppingBasket.getInstance().getShow(row) : showList.getSelectedShow();
		if (show == null) {
			return false;
		}
		try {
			List<Category> categories = InternalModel.getInstance().getCategories(show, false);
			// Key '1' maps to index 0 and '9' to 8. A key beyond the number of categories returns
			// false.
			int index = ch - '1';
			if (categories != null && index < categories.size()) {
				if (row >= 0) {
					ShoppingBasket.getInstance().changeCategory(row, categories.get(index));
				} else {
					CategoryOverview.choose(show, categories.get(index));
				}
				return true;
			}
		} catch (Exception ex) {
			// On error the message is shown and the key is not consumed.
			GuiUtil.showError(ex);
		}
		return false;
	}

	// Ctrl+arrows move the basket's seats in the seat map; the keys of the window's actions that
	// are not in a menu are fired here
	public boolean keyPressed(KeyEvent e) {
		if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextComponent) {
			return false;
		}
		KeyStroke key = KeyStroke.getKeyStrokeForEvent(e);
		for (int i = 0; i < KEYED.length; i++) {
			GenericAction action = GenericAction.loadAction(KEYED[i]);
			// isEnabled keeps a disabled action, such as Sell during a running sale, from firing
			// by its key.
			if (key.equals(action.getValue(Action.ACCELERATOR_KEY)) && action.isEnabled()) {
				action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
				return true;
			}
		}
		// Keys not used above go to the basket's move, which returns whether it used them. Without
		// a displayed show they are not consumed.
		Show show = SalModel.getInstance().getShow();
		return show != null && ShoppingBasket.getInstance().move(e, show);
	}

	public boolean keyReleased(KeyEvent e) {
		return false;
	}
}
