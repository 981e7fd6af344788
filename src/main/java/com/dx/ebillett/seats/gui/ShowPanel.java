/*
 * Listens to ShowSelectionFunnel and renders each chosen show as HTML in a label set to the top of
 * a white panel. A null show clears the label.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.models.Show;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

// Details of the chosen show: title, time, hall and the ticket text.
public class ShowPanel extends JPanel implements ShowSelectionListener {

	private final JLabel label = new JLabel();

	public ShowPanel() {
		super(new BorderLayout());
		setBackground(Color.white);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setBorder(new EmptyBorder(5, 6, 5, 6));
		add(label);
		ShowSelectionFunnel.getInstance().addShowSelectionListener(this);
	}

	public void showSelected(Object source, Show show) {
		if (show == null) {
			label.setText("");
			return;
		}
		// The formatters are made on each call with the default locale; the date uses the full
		// style, which includes the weekday.
		DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
		DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
		StringBuilder b = new StringBuilder("<html><b>").append(show.getTittel()).append("</b><br>");
		if (show.getDato() != null) {
			b.append(df.format(show.getDato()));
		}
		if (show.getTidspunkt() != null) {
			b.append(" kl. ").append(tf.format(show.getTidspunkt()));
		}
		// A missing hall still adds the line break, so the lines after it keep their place.
		b.append("<br>").append(show.getSal() != null ? show.getSal() : "");
		if (show.hasRegistration()) {
			b.append("<br><i>Krever påmelding</i>");
		}
		if (show.getBillettInfo() != null) {
			// The ticket info is added as it is, so any HTML inside it is rendered by the label.
			b.append("<br><br>").append(show.getBillettInfo());
		}
		label.setText(b.append("</html>").toString());
	}
}
