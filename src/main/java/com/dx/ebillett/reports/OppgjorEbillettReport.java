/*
 * A report for one show. init takes the show chosen by the caller and always accepts it, and
 * generateUrl puts the partner id and that show's id into the address.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

// eBillett settlement for the show picked in the back office.
public class OppgjorEbillettReport extends HtmlReport {
	private Show show;

	@Override
	protected String generateUrl() {
		// Reads the show stored by init. Before init has run, show is null and getShowID throws a
		// NullPointerException.
		return String.format("https://legacy.example/reports/eboppgjor.php?p_id=%d&frs_id=%d", Connection.getInstance().getPartner().getPartnerID(), show.getShowID());
	}

	@Override
	public boolean init(Show selectedShow) {
		this.show = selectedShow;
		// There is no dialog, so this report is never cancelled.
		return true;
	}

	@Override
	public String getName() {
		return "Oppgj\u00f8r eBillett";
	}

	@Override
	public boolean needsSelectShow() {
		return true;
	}

	@Override
	public int getAuthorizationLevel() {
		return 1;
	}

	@Override
	public String getDescription() {
		return "Oppgj\u00f8r for eBillett-salg p\u00e5 forestilling";
	}
}
