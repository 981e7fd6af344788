/*
 * Category statistics over a date range: init() asks the user for a from/to period and
 * generateUrl() puts both dates, formatted by formatDate(), into the fdato and tdato parameters.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;

import java.util.Date;

public class CategoryReport extends HtmlReport {
    private Date from;
    private Date to;

    @Override
    protected String generateUrl() {
        return "https://legacy.example/reports/ebkat.php?fdato=" + formatDate(from) + "&tdato=" + formatDate(to);
    }

    @Override
    public boolean init(Show selectedShow) {
        FromToSelector selector = new FromToSelector();
        selector.display();

        // On cancel, init() returns false and from and to keep whatever values they held before,
        // which are null on first use.
        if (selector.wasCancelled()) {
            return false;
        }

        from = selector.getFrom();
        to = selector.getTo();

        return true;
    }

    @Override
    public String getName() {
        return "Kategorier";
    }

    @Override
    public boolean needsSelectShow() {
        // No show is needed; the selectedShow argument to init() is ignored.
        return false;
    }

    @Override
    public int getAuthorizationLevel() {
        return 1;
    }

    @Override
    public String getDescription() {
        return "Viser statistikk over kategorier for periode";
    }
}
