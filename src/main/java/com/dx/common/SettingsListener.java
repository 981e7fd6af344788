package com.dx.common;

/**
 * Told by Settings when the value of the key it listens to changes.
 */
public interface SettingsListener {

	/**
	 * Called on the thread that set the value, while Settings holds its lock; oldValue is null for
	 * a new key.
	 */
	void settingChanged(String key, Object oldValue, Object newValue);
}
