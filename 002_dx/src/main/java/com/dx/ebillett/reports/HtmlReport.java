package com.dx.ebillett.reports;

import com.dx.common.IOUtil;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.models.Show;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

// A report page of the report server: init asks for its parameters, generateUrl builds the address, show opens it in the browser.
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
		IOUtil.openUrl(generateUrl());
	}
}
