package com.dx.ebillett.models;

// Told what becomes of TransactionManager's transactions.
public interface TransactionListener {

	void transactionReset();

	void transactionCompleted();

	/**
	 * Called after getLastTransaction() has been set to null.
	 */
	void lastTransactionRolledBack();
}
