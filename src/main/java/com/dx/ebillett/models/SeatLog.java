/*
 * Read-only mapping of a sete_log row, recording which seat of which show got which status code,
 * when, and by which user. Equality and hash use the row id alone.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// One change of a seat's status for a show: a row of sete_log (written by SeatTransaction).
public class SeatLog extends DataObject {

	private long id;
	private long showID;
	private long seatID;
	private int status;
	private Date time;
	private String username;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		showID = result.getLong("show_id");
		seatID = result.getLong("sete_id");
		// The raw integer code. SoldSeat.mapStatus turns it into a SeatStatus: 1 is reserved, 2
		// sold, 3 locked, 4 removed, and any other value is available.
		status = result.getInt("status");
		// getTimestamp keeps both date and time of the change; it is null for an SQL NULL.
		time = result.getTimestamp("tidspunkt");
		username = result.getString("username");
	}

	public long getId() {
		return id;
	}

	public long getShowID() {
		return showID;
	}

	public long getSeatID() {
		return seatID;
	}

	public int getStatus() {
		return status;
	}

	public Date getTime() {
		return time;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SeatLog && ((SeatLog) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
