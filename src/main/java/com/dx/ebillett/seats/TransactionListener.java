package com.dx.ebillett.seats;

// Told when the shopping basket completes a sale or rolls the last one back.
public interface TransactionListener {

	/**
	 * SummaryPanel answers both by rereading its counts; it ignores totPrice.
	 */
	void transactionCompleted(int totPrice);

	void transactionRolledBack();
}
