/*
 * One purchase line. The setters fill the fields, create inserts them as a new row, save
 * overwrites the row with this id, and loadData reads a row back. createCreditItem reuses a loaded
 * line to book its reversal, and equality and hash use only id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

// A line of a purchase: count tickets of one price category of a show (purchase_item). Prices are in øre.
public class PurchaseItem extends DataObject {

	private long id;
	private long purchaseID;
	private long showID;
	private int count;
	private String text;
	private int itemPriceInt;
	private long priceCategoryID;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		purchaseID = result.getLong("purchase_id");
		showID = result.getLong("show_id");
		count = result.getInt("count");
		text = result.getString("text");
		itemPriceInt = result.getInt("item_price");
		priceCategoryID = result.getLong("price_category_id");
	}

	/**
	 * Ignores args and writes the current fields, so the setters must run first. The id becomes
	 * what Database.execute returns.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		id = Database.execute("insert into purchase_item (purchase_id, show_id, count, text, item_price, price_category_id) values (?, ?, ?, ?, ?, ?)",
				purchaseID, showID, count, text, itemPriceInt, priceCategoryID);
	}

	@Override
	public void save() throws DatabaseException {
		// Writes every field back by id, so it needs an object that was loaded or created first.
		Database.execute("update purchase_item set purchase_id = ?, show_id = ?, count = ?, text = ?, item_price = ?, price_category_id = ? where id = ?",
				purchaseID, showID, count, text, itemPriceInt, priceCategoryID, id);
	}

	/**
	 * Books a line that credits the given line: same purchase, show and price, negative count.
	 * @return null when there is no such line
	 */
	public static PurchaseItem createCreditItem(long purchaseItemID) throws DatabaseException {
		List<PurchaseItem> list = DataObject.load(PurchaseItem.class, "select * from purchase_item where id = ?", purchaseItemID);
		if (list.isEmpty()) {
			return null;
		}
		// The loaded object becomes the credit line: its count is negated, and create inserts it
		// as a new row with a new id, leaving the original row unchanged. A line of 3 tickets gets
		// a credit line of -3.
		PurchaseItem credit = list.get(0);
		credit.count = -credit.count;
		credit.create();
		return credit;
	}

	public long getID() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setShowID(long showID) {
		this.showID = showID;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setItemPriceInt(int itemPriceInt) {
		this.itemPriceInt = itemPriceInt;
	}

	public void setPurchaseID(long purchaseID) {
		this.purchaseID = purchaseID;
	}

	public void setPriceCategoryID(long priceCategoryID) {
		this.priceCategoryID = priceCategoryID;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PurchaseItem && ((PurchaseItem) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
