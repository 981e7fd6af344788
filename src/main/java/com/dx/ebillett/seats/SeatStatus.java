package com.dx.ebillett.seats;

import java.awt.Color;

// Status of a seat for a show (table sete_salg), with the text and colour the seat map shows.
public enum SeatStatus {
	/**
	 * Each constant's text and colour are what the seat map shows for a seat in that status.
	 */
	AVAILABLE("Ledig", new Color(200, 230, 200)),
	LOCKED("Låst av annen kasse", new Color(255, 200, 120)),
	SOLD("Solgt", new Color(220, 90, 90)),
	RESERVED("Reservert", new Color(240, 230, 110)),
	REMOVED("Fjernet", Color.lightGray);

	private final String text;
	private final Color color;

	SeatStatus(String text, Color color) {
		this.text = text;
		this.color = color;
	}

	public String getText() {
		return text;
	}

	public Color getColor() {
		return color;
	}
}
