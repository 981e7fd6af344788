/*
 * Reads one price row through loadData. isChanged and update let a fresh copy of the same price_id
 * be compared with this object and copied into it, covering the text, price, minimum and the three
 * VAT fields but never the ids. Equality and hash use only priceID.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// A price category of a show: a row of ixshow_prices.
public class Category extends DataObject {

	private long priceID;
	private long showID;
	private long standardPriceID;
	private String tekst;
	private float price;
	private int minimum;
	private String mvaText;
	private int mvaBelop;
	private int mvaProsent;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		priceID = result.getLong("price_id");
		showID = result.getLong("frs_id");
		standardPriceID = result.getLong("stdprice_id");
		tekst = result.getString("text");
		price = result.getFloat("price");
		minimum = result.getInt("minimum");
		mvaText = result.getString("mva_tekst");
		mvaBelop = result.getInt("mva_belop");
		mvaProsent = result.getInt("mva_sats");
	}

	public long getPriceID() {
		return priceID;
	}

	public long getShowID() {
		return showID;
	}

	public long getStandardPriceID() {
		return standardPriceID;
	}

	public String getTekst() {
		return tekst;
	}

	public float getPrice() {
		return price;
	}

	public int getMinimum() {
		return minimum;
	}

	public String getMvaText() {
		return mvaText;
	}

	public int getMvaBelop() {
		return mvaBelop;
	}

	public int getMvaProsent() {
		return mvaProsent;
	}

	@Override
	public boolean isChanged(DataObject object) {
		Category c = (Category) object;
		// String.valueOf turns a null text into "null", so two null texts compare equal without a
		// NullPointerException. The price is compared exactly as a float.
		return price != c.price || minimum != c.minimum || !String.valueOf(tekst).equals(String.valueOf(c.tekst))
				|| mvaBelop != c.mvaBelop || mvaProsent != c.mvaProsent || !String.valueOf(mvaText).equals(String.valueOf(c.mvaText));
	}

	@Override
	public void update(DataObject object) {
		Category c = (Category) object;
		tekst = c.tekst;
		price = c.price;
		minimum = c.minimum;
		mvaText = c.mvaText;
		mvaBelop = c.mvaBelop;
		mvaProsent = c.mvaProsent;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Category && ((Category) o).priceID == priceID;
	}

	@Override
	public int hashCode() {
		return (int) (priceID ^ (priceID >>> 32));
	}

	@Override
	public String toString() {
		return tekst;
	}
}
