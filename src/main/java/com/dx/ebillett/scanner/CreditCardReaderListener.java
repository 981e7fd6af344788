package com.dx.ebillett.scanner;

import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.gui.SlippInnAction;

// Lets in the web tickets bought with the swiped card for the selected shows.
// Receipts keep the card number as its first and last six digits: "444433...221111".
public class CreditCardReaderListener implements WedgeScannerListener {
	private ShowContainer showContainer;

	public CreditCardReaderListener(ShowContainer showContainer) {
		this.showContainer = showContainer;
	}

	@Override
	public void scan(String cardNumber) {
		if (showContainer.getSelectedShow() == null) {
			MainFrame.showError("Ingen forestilling valgt", "Ingen forestilling");
			return;
		}
		if (cardNumber.length() < 12) {
			MainFrame.showError("Kunne ikke lese kortet", "Ugyldig kort");
			return;
		}
		String masked = cardNumber.substring(0, 6) + "..." + cardNumber.substring(cardNumber.length() - 6);
		SlippInnAction.updateByCreditCard(showContainer.getSelectedShows(), masked);
	}
}
