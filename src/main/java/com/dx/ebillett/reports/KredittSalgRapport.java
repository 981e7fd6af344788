/*
 * Credit sales report for the logged-in partner over a chosen range: init() takes from and to from
 * the selector unless it was cancelled, and generateUrl() sends the partner id with either dato or
 * fra/til.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.util.Date;

public class KredittSalgRapport extends HtmlReport {
    private Date from;
    private Date to;

    @Override
    protected String generateUrl() {
        // Dates equal to the millisecond collapse to a single dato parameter; any other range
        // sends fra and til.
        return String.format("https://legacy.example/reports/kredittsalg.php?p_id=%d&%s", Connection.getInstance().getPartner().getPartnerID(), (dateEquals() ? "dato=" + formatDate(from)   : "fra=" + formatDate(from) + "&til=" + formatDate(to)));
    }

    private boolean dateEquals() {
        return from.equals(to);
    }

    @Override
    public boolean init(Show selectedShow) {
        FromToSelector selector = new FromToSelector();

        selector.display();

        if (!selector.wasCancelled()) {
            this.from = selector.getFrom();
            this.to = selector.getTo();
            return true;
        }

        return false;
    }

    @Override
    public String getName() {
        return "Kredittsalg";
    }

    @Override
    public boolean needsSelectShow() {
        return false;
    }

    @Override
    public int getAuthorizationLevel() {
        // Same level 9 as the two user settlement reports in this package.
        return 9;
    }

    @Override
    public String getDescription() {
        return "Rapport over kredittsalg";
    }
}
