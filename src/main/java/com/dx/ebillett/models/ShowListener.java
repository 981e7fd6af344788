package com.dx.ebillett.models;

// Told when the partner's loaded shows change.
public interface ShowListener {

	/**
	 * Each call names the partner whose show list changed.
	 */
	void showAdded(Partner partner, Show show);

	void showRemoved(Partner partner, Show show);

	void showChanged(Partner partner, Show show);
}
