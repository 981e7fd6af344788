/*
 * Email address report for one show: init() keeps the selected show and always accepts it, and
 * generateUrl() builds the query from partner data and the show id.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

public class EbrappMailAddr extends HtmlReport {
    private Show selectedShow;

    @Override
    protected String generateUrl() {
        // The partner id comes from the access token and the getPassord value from the partner
        // object. Both go into the query string as pid and pwd, followed by the show id as fid.
        return "https://legacy.example/reports/ebrapp03.php?pid=" + Connection.getInstance().getAccessToken().getPartnerID() + "&pwd=" + Connection.getInstance().getPartner().getPassord()
                + "&fid="
                + selectedShow.getShowID();
    }

    @Override
    public boolean init(Show selectedShow) {
        this.selectedShow = selectedShow;

        return true;
    }

    @Override
    public boolean needsSelectShow() {
        return true;
    }

    @Override
    public String getName() {
        return "Epostaddresser";
    }

    @Override
    public int getAuthorizationLevel() {
        return 1;
    }

    @Override
    public String getDescription() {
        return "Epostaddresser";
    }
}
