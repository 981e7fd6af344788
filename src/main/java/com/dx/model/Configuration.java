package com.dx.model;

import com.dx.common.Settings;

/**
 * The program's configuration, read at start: loading it reads settings.xml, whose values
 * Settings also makes system properties (devel, trust store, ...) before the windows are built.
 */
public class Configuration {

	private static Configuration instance;

	private Configuration() {
		// Called only so that settings are loaded when getInstance is first used.
		Settings.getInstance();
	}

	public static synchronized Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}
}
