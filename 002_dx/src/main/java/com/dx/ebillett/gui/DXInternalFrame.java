package com.dx.ebillett.gui;

import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

/**
 * A window inside the program's desktop pane (see MainFrame.setDesktopPane).
 */
public class DXInternalFrame extends JInternalFrame {

	public DXInternalFrame(String title) {
		super(title, true, true, true, true);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		setSize(800, 500);
		addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
			public void internalFrameClosing(javax.swing.event.InternalFrameEvent e) {
				frameClosing();
			}
		});
	}

	// opens the window at the given size; fitToDesktop shrinks it to fit the desktop
	public void display(int width, int height, boolean fitToDesktop) {
		java.awt.Dimension desktop = MainFrame.getDesktopPane().getSize();
		setSize(fitToDesktop && desktop.width > 0 ? Math.min(width, desktop.width) : width, fitToDesktop && desktop.height > 0 ? Math.min(height, desktop.height) : height);
		display();
	}

	// called when the user closes the window
	public void frameClosing() {
	}

	public void display() {
		MainFrame.getDesktopPane().add(this);
		setVisible(true);
		try {
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}
}
