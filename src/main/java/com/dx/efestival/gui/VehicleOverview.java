/*
 * A TableBrowser over the fulfillment rows of the open project, joined to vehicle, activity and
 * driver, and sorted by vehicle name and then start time. The column aliases become the table
 * headings.
 */
package com.dx.efestival.gui;

import com.dx.efestival.ProjectSelectionManager;

// Which vehicle and driver serves which transport assignment of the open project, by vehicle and time.
public class VehicleOverview extends TableBrowser {

	public VehicleOverview() {
		// The inner joins drop rows that lack a vehicle or an activity, while the left join on
		// person keeps rows with no driver. With no project open, 0L is bound as the ordre id.
		super("Oversikt transportmidler",
			"select transportmiddel.navn as Kj\u00f8ret\u00f8y, aktivitet.navn as Oppdrag, aktivitet.tid_fra as Fra, aktivitet.tid_til as Til, concat(person.fornavn, ' ', person.etternavn) as Sj\u00e5f\u00f8r " +
			"from transport_transportmiddel_sjafor join transportmiddel on transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id " +
			"join aktivitet on transport_transportmiddel_sjafor.aktivitet_id = aktivitet.id left join person on transport_transportmiddel_sjafor.person_id = person.id " +
			"where aktivitet.ordre_id = ? order by transportmiddel.navn, aktivitet.tid_fra",
			ProjectSelectionManager.getInstance().isProjectOpen() ? ProjectSelectionManager.getInstance().getOrdre().getOrdreID() : 0L);
	}
}
