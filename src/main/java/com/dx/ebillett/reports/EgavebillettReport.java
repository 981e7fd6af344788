/*
 * A period report on gift tickets that needs no show. init collects a from and to date with
 * FromToSelector, and generateUrl formats both with the partner id into the report address.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.util.Date;

// Gift tickets sold and used in a period.
public class EgavebillettReport extends HtmlReport {
	private Date from;
	private Date to;

	@Override
	protected String generateUrl() {
		// The dates only have values after init, which must be called first.
		return String.format("https://legacy.example/reports/egavebillett.php?p_id=%d&fra=%s&til=%s", Connection.getInstance().getPartner().getPartnerID(), formatDate(from), formatDate(to));
	}

	@Override
	public boolean init(Show selectedShow) {
		FromToSelector selector = new FromToSelector();
		selector.display();
		from = selector.getFrom();
		to = selector.getTo();
		// A cancelled dialog still leaves dates in the fields, but returns false.
		return !selector.wasCancelled();
	}

	@Override
	public String getName() {
		return "Gavebilletter";
	}

	@Override
	public boolean needsSelectShow() {
		return false;
	}

	@Override
	public int getAuthorizationLevel() {
		// This level is 9, where the other period report returns 1.
		return 9;
	}

	@Override
	public String getDescription() {
		return "Viser salg og bruk av gavebilletter for periode";
	}
}
