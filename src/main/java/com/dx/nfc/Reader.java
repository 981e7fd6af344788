package com.dx.nfc;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

/**
 * The NFC card reader (the first PC/SC terminal). Cards carry the ids of their tickets as text.
 */
public class Reader {

	private static final long WAIT_MILLIS = 1000;

	private final CardTerminal terminal;
	private Card card;

	public Reader() throws CardException {
		List<CardTerminal> terminals = TerminalFactory.getDefault().terminals().list();
		if (terminals.isEmpty()) {
			throw new CardException("Fant ingen NFC-leser");
		}
		// Only the first terminal is used.
		terminal = terminals.get(0);
	}

	/**
	 * The card put on the reader, once the previous one has been taken away; null when none
	 * came within a second, so the caller can check whether to go on waiting.
	 */
	public Card waitForCard() throws CardException {
		// The last card is remembered, so one left lying on the reader is not returned again; it
		// must be removed first. Each wait lasts at most a second.
		if (card != null) {
			if (!terminal.waitForCardAbsent(WAIT_MILLIS)) {
				return null;
			}
			card = null;
		}
		if (!terminal.waitForCardPresent(WAIT_MILLIS)) {
			return null;
		}
		// "*" accepts any protocol.
		card = new Card(terminal.connect("*"));
		return card;
	}

	/** The ticket ids on the current card (the runs of digits in its text); then lets the card go. */
	public long[] getTicketIDs() throws CardException {
		// Needs a card from waitForCard. The card stays remembered, so the next waitForCard waits
		// for its removal.
		List<Long> ids = new ArrayList<Long>();
		String text;
		try {
			text = card.readText();
		} finally {
			// The card is released even when reading fails.
			card.disconnect();
		}
		// "ID:12, 34" splits into "", "12" and "34", giving [12, 34]. A run of digits too long for
		// a long throws NumberFormatException.
		String[] parts = text.split("[^0-9]+");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				ids.add(Long.valueOf(parts[i]));
			}
		}
		long[] result = new long[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i).longValue();
		}
		return result;
	}
}
