package com.dx.ebillett.seats;

import com.dx.ebillett.models.Ebreceipt;

import javax.swing.JTable;

// Table of the payment log of the chosen web-shop purchase.
public class PaymentLogTable extends JTable {

	/**
	 * Kept with its own type so select can reach the model.
	 */
	private final PaynetLogModel model;

	public PaymentLogTable(PaynetLogModel model) {
		super(model);
		this.model = model;
	}

	public void select(Ebreceipt receipt) {
		model.select(receipt);
	}
}
