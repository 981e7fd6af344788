/*
 * Bound to F7. Passes a new card payment to SellAction.sell, which sets it as the payment method
 * and starts the sale.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// Sells the basket paid on the card terminal.
public class CardPaymentAction extends GenericAction {

	public CardPaymentAction() {
		super("Kort", "Selg med betaling på kortterminalen", null, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
	}

	public void actionPerformed(ActionEvent e) {
		SellAction.sell(new PaymentManager.CardPayment());
	}
}
