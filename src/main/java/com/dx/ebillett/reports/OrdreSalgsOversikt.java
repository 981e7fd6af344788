/*
 * Sales overview with reservation counts for one order: init() takes the order from the setup
 * dialog when it returns true, and generateUrl() sends that order's id together with the logged-in
 * partner's id.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

public class OrdreSalgsOversikt extends HtmlReport {
    private Ordre ordre;

    @Override
    protected String generateUrl() {
        return String.format("https://legacy.example/reports/ordre_status.php?ordre_id=%d&pid=%d", ordre.getOrdreID(), Connection.getInstance().getPartner().getPartnerID());
    }

    @Override
    public boolean init(Show selectedShow) {
        OrdreReportSetup setup = new OrdreReportSetup();

        if (setup.display()) {
            this.ordre = setup.getOrdre();
            return true;
        }

        // The dialog returned false; ordre keeps any earlier value, which is null on first use.
        return false;
    }

    @Override
    public String getName() {
        return "Ordre - Salgsoversikt";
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
        return "Viser en salgsoversikt for en ordre med antall reservasjoner";
    }
}
