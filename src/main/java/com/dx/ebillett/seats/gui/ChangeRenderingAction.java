package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.SectionPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;

// Chooses how the seat map draws seats: 0 squares with seat numbers, 1 plain round seats.
public class ChangeRenderingAction extends GenericAction {

	private final int mode;

	public ChangeRenderingAction(int mode) {
		// Any mode other than 0 gets the round-seat label.
		super(mode == 0 ? "Firkanter med setenummer" : "Runde seter uten nummer");
		this.mode = mode;
	}

	public void actionPerformed(ActionEvent e) {
		SectionPanel.setRendering(mode);
		// The rendering is a static setting, so every open window is repainted.
		for (Window w : Window.getWindows()) {
			w.repaint();
		}
	}
}
