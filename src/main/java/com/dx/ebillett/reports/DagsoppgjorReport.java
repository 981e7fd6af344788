/*
 * Daily settlement report for the logged-in partner: init() asks for a single date, and
 * generateUrl() sends the partner id together with that date formatted as yyyy-MM-dd.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DagsoppgjorReport extends HtmlReport {
    private Date date;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Kept as a field, so the same selector object is shown again on every call to init().
     */
    private DateSelector dateSelector = new DateSelector();

    @Override
    protected String generateUrl() {
        return String.format("https://legacy.example/reports/dagsoppgjor.php?p_id=%d&dato=%s", Connection.getInstance().getPartner().getPartnerID(), dateFormat.format(date));
    }

    @Override
    public boolean init(Show selectedShow) {
        dateSelector.display();
        date = dateSelector.getDate();

        // A null date means none was chosen; returning false stops here because generateUrl()
        // formats the date and needs it non-null.
        return date != null;
    }

    @Override
    public String getName() {
        return "Dagsoppgj\u00f8r";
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
        return "Dagsoppj\u00f8r for en gitt dag";
    }
}
