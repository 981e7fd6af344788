/*
 * Ebillett settlement report for a period chosen with a month selector: init() copies the from and
 * to dates only when the dialog returns true, and generateUrl() puts them into fdato and tdato.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;

import java.util.Date;

public class EbillettOppgjor extends HtmlReport {
    private Date from;
    private Date to;

    @Override
    protected String generateUrl() {
        return "https://legacy.example/reports/ebsin1.php?fdato=" + formatDate(from) + "&tdato=" + formatDate(to);
    }

    @Override
    public boolean init(Show selectedShow) {
        MonthSelector selector = new MonthSelector();
        if (selector.displayDialog()) {
            from = selector.getFrom();
            to = selector.getTo();

            return true;
        }

        // The dialog returned false; from and to are left unchanged.
        return false;
    }

    @Override
    public String getName() {
        return "Oppgjør Ebillett";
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
        return getName();
    }
}
