package com.dx.ebillett.gui;

import java.beans.PropertyVetoException;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;

/**
 * A window inside the program's desktop pane (see MainFrame.setDesktopPane), or a dialog where the program has none.
 */
public class DXInternalFrame extends JInternalFrame {

	public DXInternalFrame(String title) {
		// Resizable, closable, maximizable and iconifiable.
		super(title, true, true, true, true);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		setSize(800, 500);
		// Lets subclasses act on closing through frameClosing; disposal still follows
		// DISPOSE_ON_CLOSE.
		addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
			public void internalFrameClosing(javax.swing.event.InternalFrameEvent e) {
				frameClosing();
			}
		});
	}

	// opens the window at the given size; fitToDesktop shrinks it to fit the desktop
	public void display(int width, int height, boolean fitToDesktop) {
		// Without a desktop the size is 0x0, which turns fitting off below.
		java.awt.Dimension desktop = MainFrame.getDesktopPane() != null ? MainFrame.getDesktopPane().getSize() : new java.awt.Dimension();
		// Example: asking 1200x900 on a 1000x700 desktop gives 1000x700.
		setSize(fitToDesktop && desktop.width > 0 ? Math.min(width, desktop.width) : width, fitToDesktop && desktop.height > 0 ? Math.min(height, desktop.height) : height);
		display();
	}

	// called when the user closes the window
	public void frameClosing() {
	}

	public void display() {
		if (MainFrame.getDesktopPane() == null) {
			// a program without a desktop pane (the gift-card desk) shows the window as a dialog of its own
			JDialog dialog = new JDialog(MainFrame.getMainFrame(), getTitle());
			// The dialog takes this frame's content pane; the frame itself is never shown, and
			// closing the dialog does not run frameClosing.
			dialog.setContentPane(getContentPane());
			dialog.setSize(getSize());
			dialog.setLocationRelativeTo(MainFrame.getMainFrame());
			dialog.setVisible(true);
			return;
		}
		MainFrame.getDesktopPane().add(this);
		setVisible(true);
		try {
			// Brings the window to the front with focus; a veto just leaves it unselected.
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}
}
