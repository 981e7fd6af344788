/*
 * Singleton red, bold, centred label that recomputes its text on every basket table change; a
 * message given to setWarning takes priority over the basket check until it is set back to null.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

// Status-bar warning: a message set by the sales window, or that the basket is below a category's minimum.
public class WarningLabel extends JLabel implements TableModelListener {

	private static WarningLabel instance;
	private String message;

	private WarningLabel() {
		setForeground(Color.red);
		setFont(getFont().deriveFont(Font.BOLD, 14f));
		setHorizontalAlignment(SwingConstants.CENTER);
		// The label follows the basket from its first getInstance call on.
		ShoppingBasket.getInstance().addTableModelListener(this);
	}

	public static synchronized WarningLabel getInstance() {
		if (instance == null) {
			instance = new WarningLabel();
		}
		return instance;
	}

	/**
	 * Passing null clears the message and switches back to the basket-validity text at once.
	 */
	public void setWarning(String message) {
		this.message = message;
		update();
	}

	public void tableChanged(TableModelEvent e) {
		update();
	}

	private void update() {
		if (message != null) {
			setText(message);
		} else {
			setText(ShoppingBasket.getInstance().isValid() ? "" : "For få billetter i en kategori med minsteantall");
		}
	}
}
