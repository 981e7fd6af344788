/*
 * A toolbar action that opens the report for the chosen transport activity in the browser. The
 * action stays disabled until setActivity receives a non-null activity, because actionPerformed
 * dereferences the activity without checking it.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.TransportActivity;

import java.awt.event.ActionEvent;
import java.io.IOException;

// Opens the driving order (kjøreseddel, a PDF of the report server) of the selected transport assignment.
public class KjoreseddelAction extends GenericAction {
	private TransportActivity activity;

	public KjoreseddelAction() {
		super("Kj\u00f8reseddel", "Vis kj\u00f8reseddel", ImageLoader.loadImageIcon("dx", "printer.png"));
		setEnabled(false);
	}

	public void setActivity(TransportActivity activity) {
		this.activity = activity;
		// Passing null disables the action again, which keeps actionPerformed from running with no
		// activity.
		setEnabled(activity != null);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The partner id and the activity id are inserted as %d values. A failure to open the
			// URL is shown as an error dialog and not rethrown.
			IOUtil.openUrl(String.format("http://reports.example/reports/efestival/kjoreseddel.xml?p_id=%d&aktivitet_id=%d", Connection.getInstance().getPartner().getPartnerID(), activity.getId()));
		} catch (IOException ex) {
			GuiUtil.showError(ex);
		}
	}
}
