package com.dx.common;

/**
 * What the running program tells the shared code about itself (name, whether it may log in).
 * Each program sets its own instance at start.
 */
public abstract class ApplicationValues {

	/**
	 * Null until the program calls setInstance, so shared code must not call getInstance before
	 * that.
	 */
	private static ApplicationValues instance;

	public static ApplicationValues getInstance() {
		return instance;
	}

	public static void setInstance(ApplicationValues values) {
		instance = values;
	}

	public abstract String getApplicationName();

	public abstract boolean canLogin();
}
