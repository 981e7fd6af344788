/*
 * One payment row, read by loadData or inserted by create, with the method column holding the enum
 * constant's name.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

// One payment of a transaction (eb_betaling): how much was paid, and how.
public class Payment extends DataObject {

	public enum PaymentMethod {
		CASH, CARD, CREDIT, INTERNET
	}

	private long id;
	private long transactionID;
	private PaymentMethod method;
	private double amount;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		transactionID = result.getLong("transaksjons_id");
		// The method column must hold one of the four constant names exactly. valueOf throws
		// IllegalArgumentException for any other text and NullPointerException for null.
		method = PaymentMethod.valueOf(result.getString("method"));
		amount = result.getDouble("belop");
	}

	// args: the transaction, the payment method, the amount
	@Override
	public void create(Object... args) throws DatabaseException {
		transactionID = ((SaleTransaction) args[0]).getID();
		method = (PaymentMethod) args[1];
		// Any Number is accepted for the amount, so an Integer 150 is stored as 150.0.
		amount = ((Number) args[2]).doubleValue();
		id = Database.execute("insert into eb_betaling (transaksjons_id, method, belop, dato) values (?, ?, ?, now())", transactionID, method, amount);
	}

	public long getId() {
		return id;
	}

	public PaymentMethod getMethod() {
		return method;
	}

	public double getAmount() {
		return amount;
	}
}
