package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.CategoryOverview;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.gui.KeyEventHandler;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.text.JTextComponent;

// Keys 1-9 in the sales window pick price category n: they change the category of the chosen
// basket row, or else put one ticket of that category of the chosen show into the basket.
// Ctrl+arrows move the seats of the basket in the seat map.
public class ChangeCategoryProxy implements KeyEventHandler {

	private final ShoppingBasketGUI basketGUI;
	private final ShowList showList;

	public ChangeCategoryProxy(ShoppingBasketGUI basketGUI, ShowList showList) {
		this.basketGUI = basketGUI;
		this.showList = showList;
	}

	public boolean keyTyped(KeyEvent e) {
		char ch = e.getKeyChar();
		if (ch < '1' || ch > '9' || e.isControlDown() || e.isAltDown() || KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextComponent) {
			return false;
		}
		int row = basketGUI.getSelectedRow();
		Show show = row >= 0 ? ShoppingBasket.getInstance().getShow(row) : showList.getSelectedShow();
		if (show == null) {
			return false;
		}
		try {
			List<Category> categories = InternalModel.getInstance().getCategories(show, false);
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
			GuiUtil.showError(ex);
		}
		return false;
	}

	// Ctrl+arrows move the basket's seats in the seat map
	public boolean keyPressed(KeyEvent e) {
		Show show = SalModel.getInstance().getShow();
		return show != null && ShoppingBasket.getInstance().move(e, show);
	}

	public boolean keyReleased(KeyEvent e) {
		return false;
	}
}
