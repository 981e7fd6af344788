/*
 * Cash settlement for the logged-in user on one chosen day. It uses the same dagsoppgjor query as
 * OppgjorUserReport, but takes the user id from the access token instead of asking for a user.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OppjorsReport extends HtmlReport {
    private Date date;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateSelector dateSelector = new DateSelector();

    @Override
    protected String generateUrl() {
        // The user_id comes from the current access token, so each user can only get their own
        // settlement here.
        return String.format("https://legacy.example/reports/dagsoppgjor.php?p_id=%d&dato=%s&user_id=%d", Connection.getInstance().getPartner().getPartnerID(), dateFormat.format(date), Connection.getInstance().getAccessToken().getUserID());
    }

    @Override
    public boolean init(Show selectedShow) {
        dateSelector.display();
        date = dateSelector.getDate();

        // A null date means none was chosen; false stops the report before generateUrl() would
        // format null.
        return date != null;
    }

    @Override
    public String getName() {
        return "Kasseoppgjør";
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
