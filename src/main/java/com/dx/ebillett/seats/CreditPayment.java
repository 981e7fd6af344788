package com.dx.ebillett.seats;

import com.dx.ebillett.models.Payment;

// Sale on credit to a customer (kunde), invoiced later; the basket asks for the customer.
public class CreditPayment implements PaymentManager.PaymentMethod {

	public String getName() {
		return "Kreditt";
	}

	public Payment.PaymentMethod getMethod() {
		return Payment.PaymentMethod.CREDIT;
	}

	/**
	 * Always approves. A credit sale has no amount limit here.
	 */
	public boolean approve(float amount) {
		return true;
	}
}
