/*
 * Sales report for one order: init() lets the user pick an order and whether to show it per show,
 * and generateUrl() chooses between two report addresses based on that choice.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.Show;

public class OrdreRapport extends HtmlReport {
    private Ordre ordre;
    private boolean visPerForestilling;

    @Override
    protected String generateUrl() {
        // visPerForestilling selects the per-show variant; both variants take only the order id.
        if (visPerForestilling) {
            return "https://legacy.example/reports/ordre_prf.php?ordre_id=" + ordre.getOrdreID();
        }
        else {
            return "https://legacy.example/reports/ordre.php?ordre_id=" + ordre.getOrdreID();
        }
    }

    @Override
    public boolean init(Show selectedShow) {
        OrdreReportSetup setup = new OrdreReportSetup();
        if (setup.display()) {
            this.ordre = setup.getOrdre();
            this.visPerForestilling = setup.visPerForestilling();

            return true;
        }

        // The setup dialog returned false; the order and the flag keep any earlier values.
        return false;
    }

    @Override
    public String getName() {
        return "Ordre";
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
        return "Vis salg for en ordre";
    }
}
