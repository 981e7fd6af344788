package com.dx.common;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Swing helpers shared by the programs: the main frame, message dialogs on it, placing and sizing.
 */
public class GuiUtil {

	/**
	 * Null until setMainFrame is called; dialogs shown on it then have no owner.
	 */
	private static JFrame mainFrame;

	public static JFrame getMainFrame() {
		return mainFrame;
	}

	public static void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}

	public static void showError(Throwable e) {
		showError(mainFrame, e);
	}

	/**
	 * Logs the exception with its stack trace, then shows its message, or its toString when the
	 * message is null.
	 */
	public static void showError(Component parent, Throwable e) {
		ExceptionHandler.handle(e);
		show(parent, e.getMessage() != null ? e.getMessage() : e.toString(), "Feil", JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(String message, String title) {
		show(mainFrame, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showInfo(String title, String message) {
		show(mainFrame, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	// shows the dialog on the event thread and waits until it is closed
	public static void show(final Component parent, final String message, final String title, final int type) {
		// JOptionPane throws HeadlessException without a display, so there the dialog becomes a
		// log warning.
		if (GraphicsEnvironment.isHeadless()) {
			Logger.log(Logger.LogType.WARNING, "%s: %s", title, message);
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(parent, message, title, type);
			}
		};
		// invokeAndWait throws an Error when called on the event thread, so there the dialog is
		// shown directly.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/** Runs the task on a thread of its own, off the event thread. */
	public static void runNotSwingSafeLater(Runnable task) {
		// A new thread per call, with no limit on how many run at once.
		new Thread(task).start();
	}

	/** A visible frame holding the component, centred on the screen; closing it ends the program. */
	public static JFrame createFrame(Component content, int width, int height) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(content);
		frame.setSize(width, height);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		return frame;
	}

	public static void center(Window window) {
		window.setLocationRelativeTo(null);
	}

	public static void centerOn(Window window, Component owner) {
		window.setLocationRelativeTo(owner);
	}

	/** The icon scaled to width x height; an empty icon stays as it is. */
	public static ImageIcon resize(ImageIcon icon, int width, int height) {
		if (icon.getImage() == null) {
			return icon;
		}
		// The aspect ratio is not kept, so the sizes must be given in proportion.
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

	/** Gives the component the large font of the kiosk screens. */
	public static <T extends JComponent> T configureLargeComponent(T component) {
		component.setFont(component.getFont().deriveFont(28.0f));
		return component;
	}

	public static int getRowForY(JTable table, int y) {
		// Gives -1 when y lies outside the rows.
		return table.rowAtPoint(new Point(0, y));
	}

	public static void scrollVerticallyTo(JTable table, int row) {
		// Scrolls to the cell in column 0, spacing included; only the vertical position matters.
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}
}
