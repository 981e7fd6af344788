package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;

// Switch for the topptur start: while on, the barcode scanner goes to TopTourScannerListener, which prints each scanned
// registration ticket not yet used and marks it used; off gives the scanner back.
public class TopTourStartAction extends GenericAction {
	private TopTourScannerListener listener = new TopTourScannerListener();

	public TopTourStartAction() {
		super("Start", "Skann p\u00e5meldinger ved start: skriver ut billetten og merker den brukt");
		setSelected(false);
	}

	public void actionPerformed(ActionEvent e) {
		if (!isSelected()) {
			ScannerProxy.getInstance().removeListener();
		} else if (!ScannerProxy.getInstance().addListener(listener)) {
			setSelected(false);
			GuiUtil.showError("Bare et scanner-vindu kan v\u00e6re \u00e5pent", "Annet scanner-vindu \u00e5pent");
		}
	}
}
