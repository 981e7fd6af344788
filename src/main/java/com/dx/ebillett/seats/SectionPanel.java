/*
 * Draws one SectionModel as a grid of squares or circles sized to the panel, coloured by seat
 * status and shopping basket state. Press, drag and release pick either the clicked seat or every
 * seat touched by the dragged rectangle. select keeps only available seats not already in the
 * basket and toggles them in multi-select mode or sends them to the basket. Moving the mouse
 * writes the seat under the pointer to the PlacementItem.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SelectMultipleAction;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;

// Draws one section of the seat map coloured by seat status; a click or a dragged rectangle puts
// free seats into the shopping basket.
public class SectionPanel extends JPanel {

	/**
	 * Shared by all panels and kept in settings; 1 draws circles, any other value draws squares
	 * with borders and numbers.
	 */
	private static int rendering = Settings.getInstance().getValueAsInteger("seat_rendering", 0);
	private final SectionModel model;
	private Point dragStart;
	private Point dragEnd;

	public SectionPanel(SectionModel model) {
		this.model = model;
		setBackground(Color.white);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				dragStart = e.getPoint();
				// Cleared so a plain click is not taken for a drag left over from before.
				dragEnd = null;
			}

			public void mouseDragged(MouseEvent e) {
				dragEnd = e.getPoint();
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				ArrayList<Seat> seats = new ArrayList<Seat>();
				if (dragEnd != null) {
					Rectangle r = new Rectangle(dragStart);
					r.add(dragEnd);
					for (Seat s : SectionPanel.this.model.getSeats()) {
						// Every seat whose drawn box overlaps the rectangle is taken, even one
						// only partly covered.
						if (r.intersects(getBounds(s))) {
							seats.add(s);
						}
					}
				} else if (getSeatAt(e.getPoint()) != null) {
					seats.add(getSeatAt(e.getPoint()));
				}
				dragStart = null;
				dragEnd = null;
				select(seats);
				repaint();
			}

			public void mouseMoved(MouseEvent e) {
				Seat s = getSeatAt(e.getPoint());
				PlacementItem.setPlacement(s == null ? "" : describe(s));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public static int getRendering() {
		return rendering;
	}

	public static void setRendering(int mode) {
		rendering = mode;
		Settings.getInstance().setValue("seat_rendering", mode);
	}

	public SectionModel getModel() {
		return model;
	}

	private void select(List<Seat> seats) {
		Show show = model.getShow();
		ShoppingBasket basket = ShoppingBasket.getInstance();
		SelectMultipleAction multi = GenericAction.loadAction(SelectMultipleAction.class);
		ArrayList<Seat> free = new ArrayList<Seat>();
		for (Seat s : seats) {
			// Seats that are not available, or are already in the basket, are dropped without
			// notice.
			if (model.getStatus(s) == SeatStatus.AVAILABLE && !basket.isUnderSale(show, s)) {
				free.add(s);
			}
		}
		if (multi.isSelected()) {
			multi.toggle(show, free);
		} else if (free.size() > 0) {
			// With multi-select off and no free seats, the basket is left unchanged.
			basket.update(show, free);
		}
	}

	private String describe(Seat s) {
		SeatGroup g = SectionInternalModel.getInstance().getGroup(s);
		return (g != null ? g.getName() + ", " : "") + s.getSeatDescription() + " - " + model.getStatus(s).getText();
	}

	private int getCell() {
		// At least 1 so that an empty section does not divide by zero.
		int w = Math.max(1, model.getWidth());
		int h = Math.max(1, model.getHeight());
		// Cell size in pixels: the grid fits the panel less a 60-pixel left margin and 20 pixels
		// of height, kept between 6 and 36. E.g. a 660×420 panel with a 20×10 grid gives min(30,
		// 40) = 30.
		return Math.max(6, Math.min(36, Math.min((getWidth() - 60) / w, (getHeight() - 20) / h)));
	}

	private int getLeft() {
		// Centres the grid but keeps it at least 60 pixels from the left edge, where the row names
		// go.
		return Math.max(60, (getWidth() - getCell() * model.getWidth()) / 2);
	}

	private Rectangle getBounds(Seat s) {
		int c = getCell();
		// Inset by one pixel each side so neighbouring seats keep a gap; the same box is used for
		// painting and for hit testing, so clicks match what is drawn.
		return new Rectangle(getLeft() + s.getX() * c + 1, 10 + s.getY() * c + 1, c - 2, c - 2);
	}

	private Seat getSeatAt(Point p) {
		for (Seat s : model.getSeats()) {
			if (getBounds(s).contains(p)) {
				// The first seat in list order whose box contains the point.
				return s;
			}
		}
		return null;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Show show = model.getShow();
		ShoppingBasket basket = ShoppingBasket.getInstance();
		SelectMultipleAction multi = GenericAction.loadAction(SelectMultipleAction.class);
		int c = getCell();
		// The font scales with the cell and is never below 8 points.
		g.setFont(getFont().deriveFont(Font.PLAIN, Math.max(8, c / 2.5f)));
		HashSet<Integer> rows = new HashSet<Integer>();
		for (Seat s : model.getSeats()) {
			Rectangle r = getBounds(s);
			Color color = model.getStatus(s).getColor();
			if (basket.isUnderSale(show, s)) {
				// Basket seats override the status colour: darkest blue when selected, light blue
				// when on the move, mid blue otherwise; seats pending in multi-select show cyan.
				color = basket.isSelected(show, s) ? new Color(30, 60, 160) : basket.isOnTheMove(show, s) ? new Color(150, 170, 230) : new Color(70, 110, 220);
			} else if (multi.isPending(show, s)) {
				color = Color.cyan;
			}
			g.setColor(color);
			if (rendering == 1) {
				g.fillOval(r.x, r.y, r.width, r.height);
			} else {
				g.fillRect(r.x, r.y, r.width, r.height);
				g.setColor(Color.darkGray);
				g.drawRect(r.x, r.y, r.width, r.height);
				// Numbers are drawn only in square mode and only when cells are at least 14 pixels
				// wide.
				if (c >= 14) {
					g.setColor(basket.isUnderSale(show, s) ? Color.white : Color.darkGray);
					String n = String.valueOf(s.getNumber());
					g.drawString(n, r.x + (r.width - g.getFontMetrics().stringWidth(n)) / 2, r.y + r.height / 2 + g.getFontMetrics().getAscent() / 2 - 1);
				}
			}
			SeatGroup group = SectionInternalModel.getInstance().getGroup(s);
			// rows.add is true only for the first seat met on each y, so each row's group name is
			// drawn once, left of the grid.
			if (group != null && rows.add(s.getY())) {
				g.setColor(Color.darkGray);
				g.drawString(group.getName(), getLeft() - g.getFontMetrics().stringWidth(group.getName()) - 6, r.y + r.height / 2 + g.getFontMetrics().getAscent() / 2 - 1);
			}
		}
		// The drag rectangle is drawn last so it lies over the seats.
		if (dragStart != null && dragEnd != null) {
			Rectangle r = new Rectangle(dragStart);
			r.add(dragEnd);
			g.setColor(Color.blue);
			g.drawRect(r.x, r.y, r.width, r.height);
		}
	}
}
