/*
 * Bound to F6. Passes a new cash payment to SellAction.sell, which sets it as the payment method
 * and starts the sale.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// Sells the basket for cash.
public class CashPaymentAction extends GenericAction {

	public CashPaymentAction() {
		super("Kontant", "Selg med kontant betaling", null, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
	}

	public void actionPerformed(ActionEvent e) {
		SellAction.sell(new PaymentManager.CashPayment());
	}
}
