package com.dx.ebillett.util;

import com.dx.common.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// What the user has done in this session (annulments, rollbacks, ...), newest last; also written to the log.
public class ActivityLog {
	private static ActivityLog instance;
	private ArrayList<String> entries = new ArrayList<String>();
	/**
	 * SimpleDateFormat is not thread-safe; here it is only used inside the synchronized add.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	public static synchronized ActivityLog getInstance() {
		if (instance == null) {
			instance = new ActivityLog();
		}
		return instance;
	}

	public synchronized void add(String text) {
		entries.add(format.format(new Date()) + "  " + text);
		Logger.log(Logger.LogType.INFO, "Aktivitet: %s", text);
	}

	public synchronized List<String> getEntries() {
		// Returns a copy, so a caller can go through it while add keeps appending.
		return new ArrayList<String>(entries);
	}
}
