package com.dx.nfc;

import java.io.ByteArrayOutputStream;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * An NFC card (NTAG/Ultralight) lying on the reader, reached through PC/SC.
 */
public class Card {

	private final javax.smartcardio.Card card;

	public Card(javax.smartcardio.Card card) {
		this.card = card;
	}

	/** The text in the card's user memory: from page 4 up to the first zero byte. */
	public String readText() throws CardException {
		CardChannel channel = card.getBasicChannel();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// P2 holds the page in one byte, so pages run 4, 8, …, 252. Each read covers four 4-byte
		// pages.
		for (int page = 4; page < 256; page += 4) {
			// PC/SC READ BINARY: 16 bytes (four pages) from the page
			ResponseAPDU response = channel.transmit(new CommandAPDU(0xFF, 0xB0, 0x00, page, 16));
			// Any status but 9000 ends the text with what has been read so far.
			if (response.getSW() != 0x9000) {
				break;
			}
			byte[] data = response.getData();
			for (int i = 0; i < data.length; i++) {
				if (data[i] == 0) {
					return text.toString();
				}
				text.write(data[i]);
			}
		}
		// The bytes become text in the platform's default charset.
		return text.toString();
	}

	public void disconnect() throws CardException {
		// false: the card is not reset when released.
		card.disconnect(false);
	}
}
