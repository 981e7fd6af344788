/*
 * Participant list for one show: init() keeps the selected show and accepts it only if the show
 * has registration, and generateUrl() passes that show's id as frs_id.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;

public class DeltakerListe extends HtmlReport {
    private Show show;

    @Override
    protected String generateUrl() {
        return "https://legacy.example/reports/deltakerliste.php?frs_id=" + show.getShowID();
    }

    @Override
    public boolean init(Show selectedShow) {
        this.show = selectedShow;

        // The show is stored even when false is returned, so the field can hold a show that was
        // refused.
        return selectedShow.hasRegistration();
    }

    @Override
    public String getName() {
        return "Deltakerliste";
    }

    @Override
    public boolean needsSelectShow() {
        return true;
    }

    @Override
    public int getAuthorizationLevel() {
        return 3;
    }

    @Override
    public String getDescription() {
        return "Liste over registrerte deltakere";
    }
}
