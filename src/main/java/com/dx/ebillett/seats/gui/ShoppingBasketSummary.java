package com.dx.ebillett.seats.gui;

import com.dx.common.TextUtil;
import com.dx.ebillett.seats.ShoppingBasket;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

// Line under the shopping basket with the number of tickets and the sum of the included rows.
public class ShoppingBasketSummary extends JLabel implements TableModelListener {

	public ShoppingBasketSummary() {
		setBorder(new EmptyBorder(3, 6, 3, 6));
		ShoppingBasket.getInstance().addTableModelListener(this);
		// A null event fills the label at once instead of waiting for the first basket change.
		// tableChanged never reads the event.
		tableChanged(null);
	}

	public void tableChanged(TableModelEvent e) {
		ShoppingBasket b = ShoppingBasket.getInstance();
		setText(b.getTotalNumber() + " " + TextUtil.multi("billett", b.getTotalNumber()) + ", sum " + TextUtil.format(b.getTotalAmount()) + ",-");
	}
}
