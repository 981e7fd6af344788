/*
 * Toggles the panel above the seat map, bound to F12. It searches the seat component tree depth
 * first for the first SectionGUI2 and climbs two parents to the container laid out with
 * BorderLayout. It then flips the visibility of whatever sits in that container's NORTH slot and
 * renames the action to match.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.SectionGUI2;
import com.dx.ebillett.seats.gui.EbillettSeats;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Switches the sales window between the full view and the seat map alone (the show list,
 * basket and category panels above the seat map hidden), for large halls.
 */
public class SwitchViewAction extends GenericAction {

	public SwitchViewAction() {
		super("Vis kun setekart", "Bytt mellom full visning og kun setekartet", null, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
	}

	public void actionPerformed(ActionEvent e) {
		Component seatMap = find(EbillettSeats.getInstance());
		if (seatMap == null) {
			return;
		}
		// The seat map's grandparent must use BorderLayout, or the cast on the next line throws
		// ClassCastException.
		Container content = seatMap.getParent().getParent();
		Component top = ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.NORTH);
		top.setVisible(!top.isVisible());
		setName(top.isVisible() ? "Vis kun setekart" : "Vis alt");
		((JComponent) content).revalidate();
	}

	/**
	 * Returns null for a null container or when no SectionGUI2 is nested anywhere below it.
	 */
	private static Component find(Container container) {
		for (int i = 0; container != null && i < container.getComponentCount(); i++) {
			Component c = container.getComponent(i);
			if (c instanceof SectionGUI2) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
