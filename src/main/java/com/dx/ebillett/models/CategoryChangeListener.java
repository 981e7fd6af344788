package com.dx.ebillett.models;

// Told when the number of tickets of a category in the current transaction changes.
public interface CategoryChangeListener {

	void categoryChanged(CategoryChangeEvent event);
}
