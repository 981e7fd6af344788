/*
 * Shows a modal dialog with a message and an indeterminate progress bar while a task runs on a
 * separate worker thread. The task learns of the dialog before it starts, so it can change the
 * message from the worker. The worker disposes the dialog through the event thread when the task
 * ends, normally or by exception. Called on the event thread, setVisible blocks while the dialog
 * is up, so start returns only after the task has finished.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;

/**
 * Modal progress dialog shown while a RunnableTask runs in its own thread; it closes itself when the
 * task ends. Called on the event thread, start() returns when the task is done.
 */
public class RunnableDialog extends JDialog {

	private RunnableTask task;
	private boolean done;
	private JLabel lblMessage;

	public RunnableDialog(String title, String message, RunnableTask task, boolean start) {
		this(GuiUtil.getMainFrame(), title, message, task, start);
	}

	public RunnableDialog(Component owner, String title, String message, RunnableTask task, boolean start) {
		// A Window owner is used as it is, any other component is replaced by the window
		// containing it, and null gives an ownerless dialog.
		super(owner instanceof Window ? (Window) owner : owner != null ? SwingUtilities.getWindowAncestor(owner) : null, title, ModalityType.APPLICATION_MODAL);
		this.task = task;
		task.setDialog(this);
		// The user cannot close the dialog; only the end of the task does.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		lblMessage = new JLabel(message);
		panel.add(lblMessage, BorderLayout.NORTH);
		JProgressBar progress = new JProgressBar();
		progress.setIndeterminate(true);
		panel.add(progress, BorderLayout.CENTER);
		setContentPane(panel);
		pack();
		// At least 300 pixels wide even for a short message.
		setSize(Math.max(getWidth(), 300), getHeight());
		setLocationRelativeTo(getOwner());
		if (start) {
			start();
		}
	}

	public void setMessage(final String message) {
		// Called from the worker, so the label is changed on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lblMessage.setText(message);
			}
		});
	}

	public void start() {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					// Runtime exceptions go to ExceptionHandler; the dialog closes in every case
					// because of the finally block.
					ExceptionHandler.handle(e);
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// done is only written and read on the event thread, so show sees it
							// reliably and does not open a dialog that has already been disposed.
							done = true;
							dispose();
						}
					});
				}
			}
		}, "RunnableDialog: " + getTitle());
		Runnable show = new Runnable() {
			public void run() {
				if (!done) {
					setVisible(true);
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			worker.start();
			show.run();
		} else {
			// Off the event thread, show is queued before the worker starts, so it runs ahead of
			// the dispose the worker queues.
			SwingUtilities.invokeLater(show);
			worker.start();
		}
	}
}
