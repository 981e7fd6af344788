package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

// A money transaction of a sale or a refund (eb_transaksjoner); a refund refers to the sale it credits.
public class SaleTransaction extends DataObject {

	private long id;
	private long partnerID;
	private double amount;
	private long refID;
	private Purchase purchase;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		partnerID = result.getLong("partner_id");
		amount = result.getDouble("belop");
		refID = result.getLong("ref_id");
		long purchaseID = result.getLong("purchase_id");
		// A purchase_id of 0 (SQL NULL also reads as 0) means no purchase. Otherwise only the
		// purchase's id is known, not its partner.
		purchase = purchaseID > 0 ? new Purchase(purchaseID) : null;
	}

	/**
	 * args: amount, the sale transaction this one credits (null for a sale), partner id.
	 * A sale gets a new purchase; a credit shares the purchase of the sale it credits.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		amount = ((Number) args[0]).doubleValue();
		SaleTransaction ref = (SaleTransaction) args[1];
		partnerID = ((Number) args[2]).longValue();
		if (ref == null) {
			// The purchase row is inserted first so that its id can go into the transaction row.
			purchase = DataObject.create(Purchase.class, partnerID);
		} else {
			refID = ref.id;
			// A credit shares the sale's Purchase object. If the sale has none, the credit has
			// none either and purchase_id is written as NULL.
			purchase = ref.purchase;
		}
		id = Database.execute("insert into eb_transaksjoner (partner_id, belop, ref_id, purchase_id, dato) values (?, ?, ?, ?, now())", partnerID, amount,
				ref == null ? null : refID, purchase == null ? null : purchase.getId());
	}

	public long getID() {
		return id;
	}

	public double getAmount() {
		return amount;
	}

	public Purchase getPurchase() {
		return purchase;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SaleTransaction && ((SaleTransaction) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
