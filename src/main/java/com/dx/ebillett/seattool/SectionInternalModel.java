/*
 * In-memory index of halls refreshed on each connect: hall versions, sections, seat groups and
 * seats are loaded into maps keyed by id, plus per-hall-version section lists and per-section seat
 * lists. Loading fills new maps first and swaps them all in under the object lock, so the
 * synchronized getters see either the complete old set or the complete new one. Lookups return
 * null for unknown ids or null arguments, while the list getters return an empty list instead.
 */
package com.dx.ebillett.seattool;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The halls in memory: hall versions (salversjon), their sections (Seksjon), seat groups
 * (Seatgroup, the rows) and seats (Sete), loaded from the database at login.
 */
public class SectionInternalModel implements ConnectionListener {

	private static SectionInternalModel instance;

	private HashMap<Long, SalVersjon> salVersjoner = new HashMap<Long, SalVersjon>();
	private HashMap<Long, Section> sections = new HashMap<Long, Section>();
	private HashMap<Long, SeatGroup> groups = new HashMap<Long, SeatGroup>();
	private HashMap<Long, Seat> seats = new HashMap<Long, Seat>();
	private HashMap<Long, List<Section>> sectionsBySal = new HashMap<Long, List<Section>>();
	private HashMap<Long, List<Seat>> seatsBySection = new HashMap<Long, List<Seat>>();

	private SectionInternalModel() {
		// The instance subscribes to connection events when it is created; the maps stay empty
		// until the first connect call.
		Connection.getInstance().addConnectionListener(this);
	}

	/**
	 * Synchronized so two threads cannot create two instances and register two listeners.
	 */
	public static synchronized void initialize() {
		if (instance == null) {
			instance = new SectionInternalModel();
		}
	}

	public static SectionInternalModel getInstance() {
		initialize();
		return instance;
	}

	public void connect() throws Exception {
		HashMap<Long, SalVersjon> newSal = new HashMap<Long, SalVersjon>();
		HashMap<Long, Section> newSections = new HashMap<Long, Section>();
		HashMap<Long, SeatGroup> newGroups = new HashMap<Long, SeatGroup>();
		HashMap<Long, Seat> newSeats = new HashMap<Long, Seat>();
		HashMap<Long, List<Section>> newBySal = new HashMap<Long, List<Section>>();
		HashMap<Long, List<Seat>> newBySection = new HashMap<Long, List<Seat>>();

		// If any load throws, connect ends before the swap and the previous maps stay in use.
		List<SalVersjon> salList = DataObject.load(SalVersjon.class, "select * from salversjon");
		for (int i = 0; i < salList.size(); i++) {
			newSal.put(Long.valueOf(salList.get(i).getId()), salList.get(i));
		}
		// Ordered by id, so each hall version's section list comes out in id order.
		List<Section> sectionList = DataObject.load(Section.class, "select * from Seksjon order by id");
		for (int i = 0; i < sectionList.size(); i++) {
			Section section = sectionList.get(i);
			newSections.put(Long.valueOf(section.getId()), section);
			listFor(newBySal, section.getSalVersionID()).add(section);
		}
		List<SeatGroup> groupList = DataObject.load(SeatGroup.class, "select * from Seatgroup");
		for (int i = 0; i < groupList.size(); i++) {
			newGroups.put(Long.valueOf(groupList.get(i).getId()), groupList.get(i));
		}
		// This ordering makes each section's seat list come out sorted by group and then seat
		// number.
		List<Seat> seatList = DataObject.load(Seat.class, "select * from Sete order by seksjon_id, group_id, number");
		for (int i = 0; i < seatList.size(); i++) {
			Seat seat = seatList.get(i);
			newSeats.put(Long.valueOf(seat.getId()), seat);
			listFor(newBySection, seat.getSectionID()).add(seat);
		}

		// All six fields are replaced under the same lock the getters use, so no reader mixes
		// sections from one load with seats from another.
		synchronized (this) {
			salVersjoner = newSal;
			sections = newSections;
			groups = newGroups;
			seats = newSeats;
			sectionsBySal = newBySal;
			seatsBySection = newBySection;
		}
	}

	/**
	 * Returns the list for the id, creating and storing an empty one first; e.g. two sections with
	 * hall version 7 both land in the one list under key 7.
	 */
	private static <T> List<T> listFor(HashMap<Long, List<T>> map, long id) {
		List<T> list = map.get(Long.valueOf(id));
		if (list == null) {
			list = new ArrayList<T>();
			map.put(Long.valueOf(id), list);
		}
		return list;
	}

	/**
	 * Nothing is cleared here; lookups keep answering from the last loaded data.
	 */
	public void disconnect() {
	}

	public String getDescription() {
		return "Henter saler";
	}

	public synchronized Seat getSeat(long seatID) {
		return seats.get(Long.valueOf(seatID));
	}

	public synchronized Section getSection(long sectionID) {
		return sections.get(Long.valueOf(sectionID));
	}

	/**
	 * Delegates to the synchronized id lookup; a null seat gives null.
	 */
	public Section getSection(Seat seat) {
		return seat != null ? getSection(seat.getSectionID()) : null;
	}

	// the section of a selection of seats (they lie in one section)
	public Section getSection(List<Seat> seatList) {
		return seatList != null && seatList.size() > 0 ? getSection(seatList.get(0)) : null;
	}

	public synchronized SalVersjon getSalVersjon(long salVersionID) {
		return salVersjoner.get(Long.valueOf(salVersionID));
	}

	public SalVersjon getSalVersjon(Show show) {
		return show != null ? getSalVersjon(show.getSalID()) : null;
	}

	public synchronized List<Section> getSections(SalVersjon salVersjon) {
		// When sections exist this is the stored list itself, so callers must not change it; the
		// empty fallback is a fresh list on each call.
		List<Section> list = salVersjon != null ? sectionsBySal.get(Long.valueOf(salVersjon.getId())) : null;
		return list != null ? list : new ArrayList<Section>();
	}

	public synchronized List<Seat> getSeats(Section section) {
		// As with getSections: the stored list, ordered by group and seat number, or a fresh empty
		// one.
		List<Seat> list = section != null ? seatsBySection.get(Long.valueOf(section.getId())) : null;
		return list != null ? list : new ArrayList<Seat>();
	}

	public synchronized SeatGroup getGroup(Seat seat) {
		return seat != null ? groups.get(Long.valueOf(seat.getGroupID())) : null;
	}

	public SeatGroup getSeatGroup(Seat seat) {
		// Gives the same result as getGroup.
		return getGroup(seat);
	}
}
