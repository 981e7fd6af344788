package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Show;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

// Head count of a tour day: type 1 ("ute") counts used tickets (gone out), type 2 ("inne") the finished tours registered.
public class FinishCounter extends DataObject {
	private int type;
	private int antall;

	protected void loadData(ResultSet result) throws SQLException {
		type = result.getInt("type");
		antall = result.getInt("antall");
	}

	// both counters of the show; the container hears when the database changes them
	public static List<FinishCounter> getCounters(Show show, DataObjectContainer container) throws DatabaseException {
		if (show == null) {
			throw new DatabaseException("Velg en forestilling f\u00f8rst (Vis > Kalender)");
		}
		// Each count(*) yields exactly one row, so the result always has two counters. Their order
		// is not relied on; FinishFrame sorts them by type.
		return DataObject.load(FinishCounter.class, container,
			"select 1 as type, count(*) as antall from ixshow_tickets where show_id = ? and used " +
			"union all select 2, count(*) from aktivitet_person, aktivitet where aktivitet_person.aktivitet_id = aktivitet.id and aktivitet.frs_id = ? and aktivitet_person.funksjon_id = ?",
			show.getShowID(), show.getShowID(), TopTourConstants.DELTAKER_FUNKSJON_ID);
	}

	public int getType() {
		return type;
	}

	public int getAntall() {
		return antall;
	}

	/**
	 * Changed both from scan worker threads and from the event thread.
	 */
	public synchronized void increment() {
		antall++;
	}

	public synchronized void decrement() {
		antall--;
	}

	/**
	 * Only antall is copied and compared; the type identifies the counter.
	 */
	public void update(DataObject object) {
		antall = ((FinishCounter) object).antall;
	}

	public boolean isChanged(DataObject object) {
		return ((FinishCounter) object).antall != antall;
	}

	/**
	 * Same type means the same counter, so a reloaded counter matches the one already held.
	 */
	public boolean equals(Object o) {
		return o instanceof FinishCounter && ((FinishCounter) o).type == type;
	}

	public int hashCode() {
		return type;
	}
}
