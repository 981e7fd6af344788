/*
 * A status-bar label that registers itself as a transaction listener of the shopping basket when
 * built, then shows the formatted total when a sale completes or a notice when one is rolled back.
 */
package com.dx.ebillett.seats;

import com.dx.common.TextUtil;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

// Status-bar item with the amount of the last sale.
public class LastTransactionLabel extends JLabel implements TransactionListener {

	public LastTransactionLabel() {
		setBorder(new EmptyBorder(0, 8, 0, 8));
		ShoppingBasket.getInstance().addTransactionListener(this);
	}

	public void transactionCompleted(int totPrice) {
		setText("Siste salg: " + TextUtil.format(totPrice) + ",-");
	}

	public void transactionRolledBack() {
		setText("Siste salg angret");
	}
}
