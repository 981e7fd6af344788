/*
 * Copies everything written to System.out and System.err into a text area while still passing it
 * to the streams that were in place before. The constructor replaces both streams, so output is
 * captured from that moment on. actionPerformed creates the console window on first use and later
 * just brings it back to the front.
 */
package com.dx.gui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.dx.common.GenericAction;

/**
 * Shows a window with what the program writes to System.out and System.err; the output is collected
 * from when the action is loaded and still goes to the original streams too.
 */
public class OpenConsoleAction extends GenericAction {

	private final JTextArea text = new JTextArea();
	private JFrame frame;

	public OpenConsoleAction() {
		super("Konsoll", "Vis programmets konsoll");
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// Each Tee wraps the stream current at this point, so output still reaches where it went
		// before.
		System.setOut(new PrintStream(new Tee(System.out), true));
		System.setErr(new PrintStream(new Tee(System.err), true));
	}

	public void actionPerformed(ActionEvent e) {
		if (frame == null) {
			frame = new JFrame("Konsoll");
			// The window is built once and kept; closing it only hides it, and the collected text
			// remains.
			frame.add(new JScrollPane(text));
			frame.setSize(800, 500);
			frame.setLocationRelativeTo(null);
		}
		frame.setVisible(true);
		frame.toFront();
	}

	private class Tee extends OutputStream {
		private PrintStream original;

		Tee(PrintStream original) {
			this.original = original;
		}

		public void write(int b) {
			// A single byte goes through the array write so both paths behave the same.
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) {
			original.write(b, off, len);
			final String s = new String(b, off, len);
			// Writes can come from any thread, so the text is appended on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					text.append(s);
				}
			});
		}

		public void flush() {
			original.flush();
		}
	}
}
