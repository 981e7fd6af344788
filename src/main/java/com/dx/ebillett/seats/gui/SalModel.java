/*
 * Keeps, per show id, a map from seat id to status read from sete_salg, together with section
 * models for the chosen show that are built on first use. A daemon timer reloads the chosen show
 * every five seconds, after a first delay of five seconds, while the connection is up. Each reload
 * swaps in a fresh map and, when an earlier map existed, passes the seats whose status differs to
 * every listener. select sets the chosen show and drops the cached section models; tryToSelect
 * searches the show's sections in order for free seats.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.ExceptionHandler;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SectionModel;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

// The seat statuses (sete_salg) of the shows in use, reloaded every few seconds for the chosen show.
public class SalModel {

	/**
	 * Set by the constructor, so each new SalModel replaces the instance and starts its own timer.
	 */
	private static SalModel instance;
	private final HashMap<Long, HashMap<Long, SeatStatus>> statuses = new HashMap<Long, HashMap<Long, SeatStatus>>();
	private final HashMap<Section, SectionModel> models = new HashMap<Section, SectionModel>();
	private final CopyOnWriteArrayList<SalModelListener> listeners = new CopyOnWriteArrayList<SalModelListener>();
	private Show current;

	public SalModel() {
		instance = this;
		// The task reads current once, so a select that happens during the run cannot make it
		// reload one show and then use another.
		new Timer("SalModel", true).schedule(new TimerTask() {
			public void run() {
				Show show = current;
				if (show != null && Connection.getInstance().isConnected()) {
					try {
						reload(show);
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}
			}
		}, 5000, 5000);
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static synchronized SalModel getInstance() {
		if (instance == null) {
			new SalModel();
		}
		return instance;
	}

	public void addModelListener(SalModelListener l) {
		listeners.add(l);
	}

	public void removeModelListener(SalModelListener l) {
		listeners.remove(l);
	}

	// Makes the show the one the seat map shows and loads its statuses.
	public void select(Show show) throws DatabaseException {
		// The cached models belong to the previous show, so they are dropped under the same lock
		// getModel uses to fill the cache.
		synchronized (models) {
			current = show;
			models.clear();
		}
		if (show != null) {
			reload(show);
		}
	}

	public Show getShow() {
		return current;
	}

	public List<Section> getSections(Show show) {
		SectionInternalModel sim = SectionInternalModel.getInstance();
		return sim.getSections(sim.getSalVersjon(show));
	}

	// The model of a section of the chosen show
	public SectionModel getModel(Section section) {
		if (section == null) {
			return null;
		}
		synchronized (models) {
			SectionModel sm = models.get(section);
			if (sm == null) {
				// The model is built for the show chosen at that moment; after select clears the
				// cache, the next call builds one for the new show.
				sm = new SectionModel(section, current);
				models.put(section, sm);
			}
			return sm;
		}
	}

	public void reload(List<Show> shows) throws DatabaseException {
		for (int i = 0; i < shows.size(); i++) {
			reload(shows.get(i));
		}
	}

	public void reload(Show show) throws DatabaseException {
		// The new map is filled outside the lock and swapped in whole, so getStatus sees either
		// the complete old map or the complete new one.
		HashMap<Long, SeatStatus> map = new HashMap<Long, SeatStatus>();
		ResultSet rs = Database.query("select sete_id, status from sete_salg where show_id = ?", show.getShowID());
		try {
			while (rs.next()) {
				map.put(rs.getLong(1), SoldSeat.mapStatus(rs.getInt(2)));
			}
		} catch (SQLException e) {
			throw new DatabaseException(e);
		} finally {
			Database.release(rs);
		}
		HashMap<Long, SeatStatus> old;
		synchronized (statuses) {
			old = statuses.put(show.getShowID(), map);
		}
		// On the first load of a show there is nothing to compare with, so no listener is told.
		if (old == null) {
			return;
		}
		// The union of old and new ids also catches seats that have dropped out of sete_salg: old
		// {7: sold} and new {} mark seat 7 as changed, and it now reads as available.
		HashSet<Long> ids = new HashSet<Long>(map.keySet());
		ids.addAll(old.keySet());
		ArrayList<Seat> changed = new ArrayList<Seat>();
		for (Long id : ids) {
			// Statuses are compared by reference, and a status against null counts as a change.
			if (map.get(id) != old.get(id)) {
				Seat seat = SectionInternalModel.getInstance().getSeat(id);
				if (seat != null) {
					changed.add(seat);
				}
			}
		}
		if (changed.size() > 0) {
			for (SalModelListener l : listeners) {
				l.seatsChanged(show, changed);
			}
		}
	}

	public SeatStatus getStatus(Show show, Seat seat) {
		HashMap<Long, SeatStatus> map;
		synchronized (statuses) {
			map = statuses.get(show.getShowID());
		}
		// A show that has never been loaded and a seat with no row both count as available.
		SeatStatus status = map != null ? map.get(seat.getId()) : null;
		return status != null ? status : SeatStatus.AVAILABLE;
	}

	public boolean isAvailable(Show show, Seat seat) {
		return getStatus(show, seat) == SeatStatus.AVAILABLE;
	}

	public boolean isReserved(Show show, Seat seat) {
		return getStatus(show, seat) == SeatStatus.RESERVED;
	}

	// The best free seats side by side for antall tickets, counting orig as free and never using exclude
	public List<Seat> tryToSelect(Show show, int antall, List<Seat> orig, List<Seat> exclude) throws DatabaseException {
		boolean loaded;
		synchronized (statuses) {
			loaded = statuses.containsKey(show.getShowID());
		}
		// Loads the statuses first when this show has none yet, so the search does not treat every
		// seat as available.
		if (!loaded) {
			reload(show);
		}
		List<Section> sections = getSections(show);
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			// The chosen show reuses its cached models; any other show gets a new model used only
			// for this search.
			SectionModel sm = show.equals(current) ? getModel(section) : new SectionModel(section, show);
			List<Seat> list = sm.tryToSelect(antall, orig, exclude);
			// The first section that finds seats wins, and null means no section had room for
			// antall tickets.
			if (list != null) {
				return list;
			}
		}
		return null;
	}
}
