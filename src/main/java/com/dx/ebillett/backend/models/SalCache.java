package com.dx.ebillett.backend.models;

import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;

// Reloads the seat plans (halls, sections, seats) and a show's seat statuses on demand.
public class SalCache {

	private static SalCache instance;

	public static synchronized SalCache getInstance() {
		if (instance == null) {
			instance = new SalCache();
		}
		return instance;
	}

	/**
	 * The section plan is always reloaded. The seat model is reloaded only if it already exists,
	 * so this never creates it.
	 */
	public void reload(Show show) throws Exception {
		SectionInternalModel.getInstance().connect();
		if (SalModel.isInitialized()) {
			SalModel.getInstance().reload(show);
		}
	}
}
