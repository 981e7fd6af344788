/*
 * Builds a one-column list of coloured labels: one per SeatStatus value in declaration order, then
 * three fixed colours for basket and selection states.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.seats.SeatStatus;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Legend of the seat map's colours.
public class ViewSeatStatusesPanel extends JPanel {

	private static ViewSeatStatusesPanel instance;

	public ViewSeatStatusesPanel() {
		// A GridLayout with 0 rows and 1 column grows by one row per added label.
		super(new GridLayout(0, 1, 4, 4));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		for (SeatStatus s : SeatStatus.values()) {
			add(item(s.getColor(), s.getText()));
		}
		add(item(new Color(70, 110, 220), "I handlekurven"));
		add(item(new Color(30, 60, 160), "Valgt rad i handlekurven"));
		add(item(Color.cyan, "Valgt med 'Velg flere seter'"));
		// Each construction overwrites the shared instance, so getInstance hands back the most
		// recently built panel.
		instance = this;
	}

	private static JLabel item(Color color, String text) {
		JLabel l = new JLabel(text);
		// Without opaque the label would not paint its background colour.
		l.setOpaque(true);
		l.setBackground(color);
		l.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		return l;
	}

	public static ViewSeatStatusesPanel getInstance() {
		return instance != null ? instance : new ViewSeatStatusesPanel();
	}
}
