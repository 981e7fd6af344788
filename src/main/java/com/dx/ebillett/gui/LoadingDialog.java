package com.dx.ebillett.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small window with a text and a running progress bar, shown while a background job works;
 * the job disposes it when done.
 */
public class LoadingDialog extends JDialog {

	public LoadingDialog(String text) {
		// Modeless, so showing it does not block the caller.
		super(MainFrame.getMainFrame(), "Vent litt", false);
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(new JLabel(text), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.CENTER);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(MainFrame.getMainFrame());
		// Shown on the event thread, so the dialog can be created from a worker thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(true);
			}
		});
	}

	public void dispose() {
		// Queued after the show, so even a job that ends at once leaves no dialog open.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				LoadingDialog.super.dispose();
			}
		});
	}
}
