/*
 * Holds a single percentage, filled either from the percentage column by loadData or directly
 * through the public constructor.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

// The partner's settlement terms (settlement_condition): the percentage withheld on settlement.
public class SettlementCondition extends DataObject {

	private double percentage;

	/**
	 * No-argument constructor; percentage stays 0.0 until loadData sets it.
	 */
	SettlementCondition() {
	}

	public SettlementCondition(double percentage) {
		this.percentage = percentage;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		percentage = result.getDouble("percentage");
	}

	public double getPercentage() {
		return percentage;
	}
}
