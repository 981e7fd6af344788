package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.TicketVar;

import java.util.List;

import javax.swing.JOptionPane;

// Keeps the chosen payment method and books the money side of sales and refunds
// (eb_transaksjoner with its eb_betaling rows).
public class PaymentManager {

	// A way the customer pays; approve asks for the money before the sale is booked
	public interface PaymentMethod {
		String getName();

		Payment.PaymentMethod getMethod();

		boolean approve(float amount);
	}

	public static class CashPayment implements PaymentMethod {
		public String getName() {
			return "Kontant";
		}

		public Payment.PaymentMethod getMethod() {
			return Payment.PaymentMethod.CASH;
		}

		public boolean approve(float amount) {
			return true;
		}
	}

	// The card terminal stands apart from the till: the operator confirms that it approved the payment
	public static class CardPayment implements PaymentMethod {
		public String getName() {
			return "Kort";
		}

		public Payment.PaymentMethod getMethod() {
			return Payment.PaymentMethod.CARD;
		}

		public boolean approve(float amount) {
			return JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Ta betalt " + TextUtil.format(amount) + ",- på kortterminalen.\nBle betalingen godkjent?", "Kortbetaling", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}
	}

	private static PaymentManager instance;
	private PaymentMethod current = new CashPayment();
	private boolean creditLocked;

	/**
	 * Created on first use; synchronized so two threads get the same instance.
	 */
	public static synchronized PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	public PaymentMethod getCurrentPaymentMethod() {
		return current;
	}

	public void setPaymentMethod(PaymentMethod method) {
		current = method;
	}

	public boolean isCreditLocked() {
		return creditLocked;
	}

	// While locked every sale is a credit sale
	public void setCreditLocked(boolean locked) {
		creditLocked = locked;
		reset();
	}

	// Back to cash after a sale, unless credit sales are locked
	public void reset() {
		current = creditLocked ? new CreditPayment() : new CashPayment();
	}

	private long getPartnerID() {
		return Connection.getInstance().getPartner().getPartnerID();
	}

	// The sale transaction of a basket, or null when the payment was not approved
	public SaleTransaction createTransaction(float amount, int antall) throws Exception {
		if (!current.approve(amount)) {
			return null;
		}
		SaleTransaction t = DataObject.create(SaleTransaction.class, (double) amount, null, getPartnerID());
		DataObject.create(Payment.class, t, current.getMethod(), (double) amount);
		return t;
	}

	// The credit transaction for returned tickets
	public SaleTransaction refundTransaction(List<TicketVar> tickets) throws Exception {
		double amount = 0;
		for (int i = 0; i < tickets.size(); i++) {
			amount += tickets.get(i).getPrice();
		}
		SaleTransaction sale = null;
		if (tickets.size() > 0 && tickets.get(0).getTransactionID() > 0) {
			List<SaleTransaction> list = DataObject.load(SaleTransaction.class, "select * from eb_transaksjoner where id = ?", tickets.get(0).getTransactionID());
			sale = list.size() > 0 ? list.get(0) : null;
		}
		return refund(-amount, sale);
	}

	// Credits a whole sale that could not be completed
	public void refundTransaction(SaleTransaction sale, int antall) throws Exception {
		refund(-sale.getAmount(), sale);
	}

	// Pays back the way the sale was paid (else with the chosen method); card refunds are made on the terminal
	private SaleTransaction refund(double amount, SaleTransaction sale) throws Exception {
		Payment.PaymentMethod method = current.getMethod();
		if (sale != null) {
			List<Payment> paid = DataObject.load(Payment.class, "select * from eb_betaling where transaksjons_id = ?", sale.getID());
			method = paid.size() > 0 ? paid.get(0).getMethod() : method;
		}
		SaleTransaction t = DataObject.create(SaleTransaction.class, amount, sale, getPartnerID());
		DataObject.create(Payment.class, t, method, amount);
		if (method == Payment.PaymentMethod.CARD) {
			JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Tilbakefør " + TextUtil.format(-amount) + ",- på kortterminalen.", "Tilbakeføring", JOptionPane.WARNING_MESSAGE);
		}
		return t;
	}

	// Books the payments of a transaction as paid with another method
	public void changePaymentMethod(SaleTransaction t, Payment.PaymentMethod method) throws DatabaseException {
		Database.execute("update eb_betaling set method = ? where transaksjons_id = ?", method, t.getID());
	}
}
