/*
 * Lazily built singleton that reads the version text and build date once and keeps them for the
 * program's run.
 */
package com.dx.ebillett.version;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

// The program's version: the jar's Implementation-Version, and the build date (the jar's or class folder's date).
public class Version {

	private static Version instance;
	private String versionString;
	private Date date;

	private Version() {
		String version = Version.class.getPackage().getImplementationVersion();
		// Without a manifest Implementation-Version, e.g. when run from class folders, the text
		// falls back to utviklingsversjon.
		versionString = version == null ? "utviklingsversjon" : version;
		try {
			// Any failure resolving the code location falls back to the current time; a path that
			// does not exist gives lastModified 0.
			date = new Date(new File(Version.class.getProtectionDomain().getCodeSource().getLocation().toURI()).lastModified());
		} catch (Exception e) {
			date = new Date();
		}
	}

	public static synchronized Version getInstance() {
		if (instance == null) {
			instance = new Version();
		}
		return instance;
	}

	public String getVersionString() {
		return versionString;
	}

	public String getFormattedDate() {
		// Formatted in the default locale's medium date style on each call.
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}
}
