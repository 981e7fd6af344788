/*
 * Maps one row of reservasjon_detaljer. loadData fills the fields from a query row. create inserts
 * a new row from positional arguments and keeps the value Database.execute returns as the id. save
 * writes back only the price category and the brukt and deleted timestamps. Equality and hash rest
 * on id alone, so two objects for the same row are interchangeable in sets and maps.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// One reserved ticket (reservasjon_detaljer): show, price category and seat (-1: unseated).
// brukt is set when it is picked up, deleted when taken out of the reservation.
public class ReservationDetail extends DataObject {

	private long id;
	private long reservationID;
	private long showID;
	private long categoryID;
	private long seatID;
	private Date used;
	private Date deleted;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		reservationID = result.getLong("reservasjon_id");
		showID = result.getLong("show_id");
		categoryID = result.getLong("price_id");
		seatID = result.getLong("seat_id");
		// getTimestamp gives null for an SQL NULL, so used and deleted stay null until a pick-up
		// or removal is stored through save.
		used = result.getTimestamp("brukt");
		deleted = result.getTimestamp("deleted");
	}

	// args: show id, price id, seat id (-1 for none), reservation id
	@Override
	public void create(Object... args) throws DatabaseException {
		showID = ((Number) args[0]).longValue();
		categoryID = ((Number) args[1]).longValue();
		seatID = ((Number) args[2]).longValue();
		reservationID = ((Number) args[3]).longValue();
		// The new row starts with cleared and dropped at 0 and leaves brukt and deleted unset. The
		// arguments must be Numbers in the order show, price, seat, reservation, or the casts
		// throw ClassCastException.
		id = Database.execute("insert into reservasjon_detaljer (reservasjon_id, show_id, price_id, seat_id, cleared, dropped) values (?, ?, ?, ?, 0, 0)",
				reservationID, showID, categoryID, seatID);
	}

	@Override
	public void save() throws DatabaseException {
		// Show, seat and reservation are never written here, so save cannot move a ticket to
		// another show or seat.
		Database.execute("update reservasjon_detaljer set price_id = ?, brukt = ?, deleted = ? where id = ?", categoryID, used, deleted, id);
	}

	public long getId() {
		return id;
	}

	public long getReservationID() {
		return reservationID;
	}

	public long getShowID() {
		return showID;
	}

	public long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(long categoryID) {
		this.categoryID = categoryID;
	}

	public long getSeatID() {
		return seatID;
	}

	public void setUsed(Date used) {
		this.used = used;
	}

	public void setDeleted(Date deleted) {
		this.deleted = deleted;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ReservationDetail && ((ReservationDetail) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by xor of its high and low halves; for example, id 5
		// hashes to 5.
		return (int) (id ^ (id >>> 32));
	}
}
