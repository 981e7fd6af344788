/*
 * A period report that needs no show. init asks for a from and to date through FromToSelector, and
 * generateUrl writes them as yyyy-MM-dd into the report address together with the logged-in
 * partner's id.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.util.Date;

// Share of the tickets sold as eBillett (online) against the box office in a period.
public class AndelEbillettRapport extends HtmlReport {
	private Date from;
	private Date to;

	@Override
	protected String generateUrl() {
		// Depends on init having run first, since before it both dates are null.
		return String.format("https://legacy.example/reports/ebandel.php?p_id=%d&fdato=%s&tdato=%s", Connection.getInstance().getPartner().getPartnerID(), formatDate(from), formatDate(to));
	}

	@Override
	public boolean init(Show selectedShow) {
		FromToSelector selector = new FromToSelector();
		selector.display();
		from = selector.getFrom();
		to = selector.getTo();
		// The dates are stored even on cancel, and only the false return tells the caller to skip
		// the report.
		return !selector.wasCancelled();
	}

	@Override
	public String getName() {
		return "Andel eBillett";
	}

	@Override
	public boolean needsSelectShow() {
		return false;
	}

	@Override
	public int getAuthorizationLevel() {
		return 1;
	}

	@Override
	public String getDescription() {
		return "Viser andel billetter solgt som eBillett for periode";
	}
}
