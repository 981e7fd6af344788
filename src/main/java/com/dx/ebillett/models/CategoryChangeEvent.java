package com.dx.ebillett.models;

// The category whose count in the current transaction changed.
public class CategoryChangeEvent {

	private Category category;

	public CategoryChangeEvent(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}
}
