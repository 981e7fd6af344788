package com.dx.ebillett.scanner;

// A magnetic-stripe reader that types like a keyboard. Track 1 reads "%B<card number>^NAME^...?",
// track 2 ";<card number>=...?"; the listeners get the card number.
public class CreditCardReader extends KeyboardHidScanner {

	@Override
	public boolean accept(String data) {
		return data.startsWith("%") || data.startsWith(";");
	}

	@Override
	protected String parse(String data) {
		String track = data.startsWith("%B") ? data.substring(2) : data.substring(1);
		int end = 0;
		while (end < track.length() && Character.isDigit(track.charAt(end))) {
			end++;
		}
		return track.substring(0, end);
	}
}
