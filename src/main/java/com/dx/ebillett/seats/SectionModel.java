/*
 * Holds one section's seats for one show as a list and a position-keyed grid, both built once in
 * the constructor. Statuses are not stored but asked of SalModel on each call. tryToSelect and
 * move search the grid for free seats, and seats of the current selection count as free so a
 * selection can shift onto its own places.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// The seats of one hall section laid out on their x/y grid, with their statuses for one show.
public class SectionModel {

	public enum Orientation { LEFT, RIGHT, UP, DOWN }

	private final Section section;
	private final Show show;
	private final ArrayList<Seat> seats = new ArrayList<Seat>();
	/**
	 * Keyed by (x, y); when two seats share a position only the later one is kept here, though
	 * both stay in seats.
	 */
	private final HashMap<Point, Seat> grid = new HashMap<Point, Seat>();
	private int width;
	private int height;

	public SectionModel(Section section, Show show) {
		this.section = section;
		this.show = show;
		if (section != null) {
			seats.addAll(SectionInternalModel.getInstance().getSeats(section));
		}
		for (int i = 0; i < seats.size(); i++) {
			Seat s = seats.get(i);
			grid.put(new Point(s.getX(), s.getY()), s);
			// Width and height are one past the largest x and y, e.g. seats at x 0 to 9 give width
			// 10; an empty section leaves both at 0.
			width = Math.max(width, s.getX() + 1);
			height = Math.max(height, s.getY() + 1);
		}
	}

	public Section getSection() {
		return section;
	}

	public Show getShow() {
		return show;
	}

	public List<Seat> getSeats() {
		return seats;
	}

	public Seat getSeatAt(int x, int y) {
		return grid.get(new Point(x, y));
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public SeatStatus getStatus(Seat seat) {
		return SalModel.getInstance().getStatus(show, seat);
	}

	private boolean isFree(Seat s, List<Seat> orig, List<Seat> exclude) {
		// Excluded seats are never free, even when they are in orig.
		if (exclude != null && exclude.contains(s)) {
			return false;
		}
		// Seats of the caller's own selection count as free whatever their status.
		return (orig != null && orig.contains(s)) || getStatus(s) == SeatStatus.AVAILABLE;
	}

	// The best antall free seats side by side in one row, near the middle and a third back; seats
	// in orig count as free and are kept where possible. Null when no row has room.
	public List<Seat> tryToSelect(int antall, List<Seat> orig, List<Seat> exclude) {
		List<Seat> best = null;
		double bestScore = 0;
		// Rows are the y values; an antall of 0 or less skips the loop and returns null.
		for (int y = 0; y < height && antall > 0; y++) {
			ArrayList<Seat> row = new ArrayList<Seat>();
			for (int x = 0; x < width; x++) {
				Seat s = getSeatAt(x, y);
				if (s != null) {
					row.add(s);
				}
			}
			// Each window is antall seats next to each other in the row's x order.
			for (int i = 0; i + antall <= row.size(); i++) {
				List<Seat> window = row.subList(i, i + antall);
				// The window must have no gap: last x minus first x equals antall − 1, e.g. seats
				// at x 3, 4 and 6 for antall 3 give 3, not 2, and are rejected.
				boolean ok = window.get(antall - 1).getX() - window.get(0).getX() == antall - 1;
				int kept = 0;
				for (int j = 0; ok && j < antall; j++) {
					ok = isFree(window.get(j), orig, exclude);
					// kept counts the window's seats that are already in orig, as long as ok
					// holds.
					if (orig != null && orig.contains(window.get(j))) {
						kept++;
					}
				}
				if (ok) {
					double middle = (window.get(0).getX() + window.get(antall - 1).getX()) / 2.0;
					// Lower is better: the window centre's distance from the middle column, plus
					// twice the row's distance from a third of the way back, minus 100 per kept
					// seat. E.g. width 11, height 9 and a window at x 4 to 6 on row 3 scores 0
					// before kept.
					double score = Math.abs(middle - (width - 1) / 2.0) + 2 * Math.abs(y - height / 3.0) - 100 * kept;
					// Strict less-than keeps the earliest window on a tie, scanning front rows
					// first and left to right.
					if (best == null || score < bestScore) {
						best = new ArrayList<Seat>(window);
						bestScore = score;
					}
				}
			}
		}
		return best;
	}

	// The seats one step away in the given direction, or null when one of them is missing or taken
	public List<Seat> move(List<Seat> selected, Orientation orientation) {
		int dx = orientation == Orientation.LEFT ? -1 : orientation == Orientation.RIGHT ? 1 : 0;
		int dy = orientation == Orientation.UP ? -1 : orientation == Orientation.DOWN ? 1 : 0;
		ArrayList<Seat> moved = new ArrayList<Seat>();
		for (int i = 0; i < selected.size(); i++) {
			Seat s = selected.get(i);
			Seat to = getSeatAt(s.getX() + dx, s.getY() + dy);
			// Every seat must shift; one missing or taken target cancels the whole move. Counting
			// the selection as free lets seats in a block move into each other's places.
			if (to == null || !isFree(to, selected, null)) {
				return null;
			}
			moved.add(to);
		}
		return moved;
	}

	public boolean isSameGroup(List<Seat> list) {
		SeatGroup group = null;
		for (int i = 0; i < list.size(); i++) {
			SeatGroup g = SectionInternalModel.getInstance().getGroup(list.get(i));
			// Compares each seat's group with the one before; a null group matches only null. An
			// empty list counts as one group.
			if (i > 0 && (g == null ? group != null : !g.equals(group))) {
				return false;
			}
			group = g;
		}
		return true;
	}

}
