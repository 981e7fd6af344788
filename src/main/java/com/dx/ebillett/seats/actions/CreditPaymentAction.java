/*
 * Bound to F9. Passes a new CreditPayment to SellAction.sell, which sets it as the payment method
 * and starts the sale.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.CreditPayment;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// Sells the basket on credit to a customer.
public class CreditPaymentAction extends GenericAction {

	public CreditPaymentAction() {
		super("Kreditt", "Selg på kreditt til en kunde", null, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
	}

	public void actionPerformed(ActionEvent e) {
		SellAction.sell(new CreditPayment());
	}
}
