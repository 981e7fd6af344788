/*
 * A lazily created singleton that maps colour names to colours; any name not registered, including
 * null, gets white.
 */
package com.dx.ebillett.gui;

import java.awt.Color;
import java.util.HashMap;

/**
 * The colours of the sales client, looked up by name.
 */
public class Theme {

	private static Theme instance;

	private HashMap<String, Color> colors = new HashMap<String, Color>();

	private Theme() {
		colors.put("TABLE_BACKGROUND", Color.white);
	}

	/**
	 * Synchronized so that two threads asking at the same moment cannot create two instances.
	 */
	public static synchronized Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	public Color getColor(String name) {
		Color color = colors.get(name);
		return color != null ? color : Color.white;
	}
}
