/*
 * A single glass-pane overlay for "please wait". showLoading records the text and shows the
 * overlay on the event thread, and dispose hides it again. While visible it swallows mouse input
 * and paints a translucent white veil with the text in a rounded box. The static silent flag makes
 * show and dispose do nothing visible, though the text is still logged and stored.
 */
package com.dx.ebillett.gui;

import com.dx.common.Logger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The "please wait" overlay: the glass pane of the MainFrame, showing a text and blocking the mouse
 * while work runs. Silent (no window at all) in server programs.
 */
public class LoadingPage extends JComponent {

	private static LoadingPage instance;
	/**
	 * A static flag shared by every caller; set it before the first showLoading.
	 */
	private static boolean silent;

	private String text = "";

	private LoadingPage() {
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The empty listeners make the visible pane take mouse events, so clicks and moves do not
		// reach the components beneath it.
		addMouseListener(new MouseAdapter() {
		});
		addMouseMotionListener(new MouseAdapter() {
		});
	}

	public static synchronized LoadingPage getInstance() {
		if (instance == null) {
			instance = new LoadingPage();
		}
		return instance;
	}

	public static void setSilent(boolean value) {
		silent = value;
	}

	/**
	 * Logs and stores the text even when silent, then makes the overlay visible on the event
	 * thread.
	 */
	public void showLoading(String text) {
		Logger.log(Logger.LogType.DEBUG, "Laster: %s", text);
		this.text = text;
		if (silent) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(true);
				repaint();
			}
		});
	}

	public void setText(String text) {
		this.text = text;
		if (!silent) {
			repaint();
		}
	}

	/**
	 * Only hides the overlay; the same instance is shown again by the next showLoading, and
	 * calling dispose twice does no harm.
	 */
	public void dispose() {
		if (silent) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(false);
			}
		});
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		// A 60% opaque white fill dims the window behind; the next composite call restores full
		// opacity for the box and text.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		g2.setColor(Color.white);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setComposite(AlphaComposite.SrcOver);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(getFont() != null ? getFont().deriveFont(Font.BOLD, 26f) : new Font("SansSerif", Font.BOLD, 26));
		FontMetrics fm = g2.getFontMetrics();
		String s = text + "...";
		// The box is the text width plus 20 px on each side and the font height plus 15 px above
		// and below, centred. On a 1280x900 pane with w=300 and h=60 it sits at x=490, y=420.
		int w = fm.stringWidth(s) + 40;
		int h = fm.getHeight() + 30;
		int x = (getWidth() - w) / 2;
		int y = (getHeight() - h) / 2;
		g2.setColor(new Color(250, 250, 250));
		g2.fillRoundRect(x, y, w, h, 16, 16);
		g2.setColor(Color.darkGray);
		g2.drawRoundRect(x, y, w, h, 16, 16);
		// The baseline sits the top padding plus the font ascent below the box top.
		g2.drawString(s, x + 20, y + 15 + fm.getAscent());
		g2.dispose();
	}
}
