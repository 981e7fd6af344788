package com.dx.ebillett.scanner;

import com.dx.common.GenericAction;
import com.dx.common.Settings;

import java.awt.event.ActionEvent;

// Turns fast scanning on and off: when on, a scanned ticket is let in without asking (setting "fast-scan").
public class FastScanningAction extends GenericAction {

	public FastScanningAction() {
		super("Hurtigskanning", "Slipp inn skannede billetter uten å spørre");
		update();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Settings.getInstance().setValue("fast-scan", !isFastScanning());
		update();
	}

	private boolean isFastScanning() {
		return Settings.getInstance().getValueAsBoolean("fast-scan", true);
	}

	private void update() {
		setSelected(isFastScanning());
		setName(isFastScanning() ? "Slå av hurtigskanning" : "Slå på hurtigskanning");
	}
}
