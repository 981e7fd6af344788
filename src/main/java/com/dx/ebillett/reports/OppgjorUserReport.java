/*
 * Settlement report for one chosen user on one day: init() shows a combined user and date
 * selector, and generateUrl() sends the partner id, the date as yyyy-MM-dd and the chosen user's
 * getBrukerID().
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OppgjorUserReport extends HtmlReport {
    private Date date;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private User user;
    /**
     * Kept as a field, so the same selector object is reused on every call to init().
     */
    private UserDateSelector userDateSelector = new UserDateSelector();

    @Override
    protected String generateUrl() {
        return String.format("https://legacy.example/reports/dagsoppgjor.php?p_id=%d&dato=%s&user_id=%d", Connection.getInstance().getPartner().getPartnerID(), dateFormat.format(date), user.getBrukerID());
    }

    @Override
    public boolean init(Show selectedShow) {
        userDateSelector.display();
        date = userDateSelector.getDate();
        user = userDateSelector.getUser();

        // Both a date and a user must be chosen, since generateUrl() uses both; if either is
        // missing, false is returned and the report stops.
        return date != null && user != null;
    }

    @Override
    public String getName() {
        return "Oppgjør brukere";
    }

    @Override
    public boolean needsSelectShow() {
        return false;
    }

    @Override
    public int getAuthorizationLevel() {
        return 9;
    }

    @Override
    public String getDescription() {
        return "Oppgjørsrapport for bruker";
    }
}
