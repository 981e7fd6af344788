/*
 * Sells the basket on a worker thread after checking that it has included rows and is valid. The
 * payment actions reach it through the static sell, which sets the payment method first and then
 * calls sell on the SellAction instance that GenericAction.loadAction returns.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

// Sells the included rows of the shopping basket with the chosen payment method.
public class SellAction extends GenericAction {

	public SellAction() {
		super("Selg", "Selg billettene i handlekurven", ImageLoader.loadImageIcon("icons", "sell.png"), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		sell();
	}

	public void sell() {
		final ShoppingBasket basket = ShoppingBasket.getInstance();
		// Both checks run on the calling thread before the action is disabled, so a refused sale
		// leaves the action enabled.
		if (!basket.hasIncludedEntries()) {
			MainFrame.showInfo("Handlekurven er tom", "Salg");
			return;
		}
		if (!basket.isValid()) {
			MainFrame.showWarning("For få billetter i en kategori med minsteantall", "Salg");
			return;
		}
		// Disabled while the sale runs so it cannot be started twice. The finally block re-enables
		// it, disposes the loading page and resets PaymentManager, after both success and failure.
		setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				// The loading text names the payment method set before the sale.
				LoadingPage.getInstance().showLoading("Selger (" + PaymentManager.getInstance().getCurrentPaymentMethod().getName() + ")");
				try {
					basket.doTransaction();
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Salget feilet", e);
				} finally {
					LoadingPage.getInstance().dispose();
					PaymentManager.getInstance().reset();
					setEnabled(true);
				}
			}
		}).start();
	}

	// Chooses the payment method and sells
	static void sell(PaymentManager.PaymentMethod method) {
		// The method must be set before sell runs, because the worker thread reads it for the
		// loading text and the transaction.
		PaymentManager.getInstance().setPaymentMethod(method);
		GenericAction.loadAction(SellAction.class).sell();
	}
}
