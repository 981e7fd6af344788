package com.dx.ebillett.reports;

import com.dx.common.IOUtil;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Show;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

// A report page of the report server: init asks for its parameters, generateUrl builds the address,
// show opens it in the desktop browser, or in an HTML pane of the desktop pane where there is no browser.
public abstract class HtmlReport implements SecureObject {

	protected abstract String generateUrl() throws IOException;

	public abstract boolean init(Show selectedShow);

	public abstract String getName();

	public abstract boolean needsSelectShow();

	public abstract int getAuthorizationLevel();

	public abstract String getDescription();

	protected String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public void show() throws IOException {
		String url = generateUrl();
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			IOUtil.openUrl(url);
			return;
		}
		JEditorPane pane = new JEditorPane("text/html", new String(IOUtil.readFully(IOUtil.openConnection(new URL(url)).getInputStream()), "UTF-8"));
		pane.setEditable(false);
		DXInternalFrame frame = new DXInternalFrame(getName());
		frame.getContentPane().add(new JScrollPane(pane));
		frame.display();
	}
}
