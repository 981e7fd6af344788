package com.dx.ebillett.gui;

import com.dx.common.ApplicationValues;

/**
 * What a program of the eBillett suite tells the connection about itself: its name, its
 * executable, where it is installed and whether it patches itself.
 */
public class EbillettApplicationValues extends ApplicationValues {

	private String applicationName;
	private String executableName;

	public EbillettApplicationValues(String applicationName, String executableName) {
		this.applicationName = applicationName;
		this.executableName = executableName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public boolean canLogin() {
		return true;
	}

	public boolean shouldPatch() {
		// Patching is on only when an executable name is given; null or empty turns it off.
		return executableName != null && executableName.length() > 0;
	}

	public String getApplicationDirectory() {
		// The working directory the program was started in counts as the install directory.
		return System.getProperty("user.dir");
	}
}
