/*
 * Bound to Ctrl+K. Takes the basket's last transaction and, after a yes/no confirmation, asks
 * PaymentManager to change its payment method to card.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

// Books the last sale as paid by card (when it was booked as cash by mistake).
public class LastPaymentCardAction extends GenericAction {

	public LastPaymentCardAction() {
		super("Siste salg betalt med kort", "Endre betalingen av siste salg til kort", null, KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		SaleTransaction t = ShoppingBasket.getInstance().getLastTransaction();
		// With no last transaction, only a notice is shown and no confirmation is asked.
		if (t == null) {
			MainFrame.showInfo("Det er ikke gjort noe salg ennå", "Siste salg");
		} else if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Endre betalingen av siste salg til kort?", "Siste salg", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			try {
				// Errors from the change are shown to the user and nothing else is done.
				PaymentManager.getInstance().changePaymentMethod(t, Payment.PaymentMethod.CARD);
			} catch (Exception ex) {
				MainFrame.showError(ex);
			}
		}
	}
}
