/*
 * Total sales overview for one show: init() stores the selected show and always accepts it, and
 * generateUrl() passes its id as frs_id.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;

public class TotaltSalgRapport extends HtmlReport {
    private Show show;

    @Override
    protected String generateUrl() {
        return "https://legacy.example/reports/show_sale.php?frs_id="+show.getShowID();
    }

    @Override
    public boolean init(Show selectedShow) {
        this.show = selectedShow;
        // Always true; the show is not checked, so a null show would fail only later in
        // generateUrl().
        return true;
    }

    @Override
    public String getName() {
        return "Totalt salg";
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
        return "Viser en total oversikt over salg for forestilling";
    }
}
