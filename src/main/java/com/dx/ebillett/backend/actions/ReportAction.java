/*
 * Wraps one HtmlReport as a menu action that takes its name and description from the report. The
 * checks run in a fixed order: access, then whether a show is required, then the report's own
 * init. If init returns false, the run stops without showing anything.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.HtmlReport;

import java.awt.event.ActionEvent;
import java.io.IOException;

// Runs a report: checks access, hands it the picked show, lets it ask for its parameters, then shows it.
public class ReportAction extends GenericAction {
	private HtmlReport report;
	private ShowContainer showContainer;

	public ReportAction(HtmlReport report, ShowContainer showContainer) {
		super(report.getName(), report.getDescription());
		this.report = report;
		this.showContainer = showContainer;
	}

	public void actionPerformed(ActionEvent e) {
		if (!Connection.isAuthorized(report)) {
			GuiUtil.showError("Du har ikke tilgang til denne rapporten", "Ingen tilgang");
			return;
		}
		// The container may be null; reports that need no show then still run, with a null show
		// passed to init.
		Show show = showContainer != null ? showContainer.getSelectedShow() : null;
		if (report.needsSelectShow() && show == null) {
			GuiUtil.showError("Velg en forestilling f\u00f8rst (Vis > Kalender)", report.getName());
			return;
		}
		if (report.init(show)) {
			try {
				report.show();
			} catch (IOException ex) {
				GuiUtil.showError(ex);
			}
		}
	}
}
