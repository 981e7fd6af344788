package com.dx.ebillett.seats.gui;

import com.dx.common.BareBonesBrowserLaunch;
import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

// Opens the download page of the FTDI USB driver the ticket printer and card reader need on Mac and Linux.
public class DownloadFTDIDriverAction extends GenericAction {

	public DownloadFTDIDriverAction() {
		super("Last ned FTDI-driver", "Åpne nedlastingssiden for USB-driveren til skriver og kortleser");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Errors from opening the browser are shown to the user.
			BareBonesBrowserLaunch.openURL("https://ftdichip.com/drivers/vcp-drivers/");
		} catch (Exception ex) {
			MainFrame.showError(ex);
		}
	}
}
