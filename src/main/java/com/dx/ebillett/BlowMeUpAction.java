package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;

import java.awt.GraphicsDevice;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Shows the main window on the full screen, or back in its normal window (F11).
 */
public class BlowMeUpAction extends GenericAction {

	public BlowMeUpAction() {
		super("Fullskjerm", "Vis programmet på hele skjermen", null, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
	}

	public void actionPerformed(ActionEvent e) {
		MainFrame frame = MainFrame.getMainFrame();
		GraphicsDevice device = frame.getGraphicsConfiguration().getDevice();
		// Full screen is toggled on the screen device the window is on. Where exclusive full
		// screen is not supported, Java only resizes the window to fill the screen.
		if (device.getFullScreenWindow() == frame) {
			device.setFullScreenWindow(null);
		} else {
			device.setFullScreenWindow(frame);
		}
	}
}
