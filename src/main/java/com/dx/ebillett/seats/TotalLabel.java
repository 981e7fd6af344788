/*
 * Shows the basket's total amount, formatted by TextUtil with ",-" appended, and follows the
 * basket as its table model listener.
 */
package com.dx.ebillett.seats;

import com.dx.common.TextUtil;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

// Status-bar sum of the included rows of the shopping basket, in large type.
public class TotalLabel extends JLabel implements TableModelListener {

	public TotalLabel() {
		setFont(getFont().deriveFont(Font.BOLD, 22f));
		setBorder(new EmptyBorder(0, 6, 0, 10));
		ShoppingBasket.getInstance().addTableModelListener(this);
		// Called once with null so the current total shows at once. tableChanged never reads its
		// event, so null is harmless.
		tableChanged(null);
	}

	public void tableChanged(TableModelEvent e) {
		setText(TextUtil.format(ShoppingBasket.getInstance().getTotalAmount()) + ",-");
	}
}
