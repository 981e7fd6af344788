package com.dx.efestival;

import com.dx.ebillett.backend.models.Ordre;

// Hears when another order (project) is opened in eFestival.
public interface ProjectListener {
	/**
	 * Called after the new order is set, with that order.
	 */
	void projectChanged(Ordre ordre);
}
