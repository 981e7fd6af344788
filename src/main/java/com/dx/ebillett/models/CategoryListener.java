package com.dx.ebillett.models;

// Told when the price categories of a loaded show change.
public interface CategoryListener {

	/**
	 * show comes from the model and is null when the category's show is not held.
	 */
	void categoryAdded(Show show, Category category);

	void categoryRemoved(Show show, Category category);

	void categoryChanged(Show show, Category category);
}
