/*
 * loadData copies every column of the current result row into a map keyed by column label, in
 * column order, and the getters read from that map.
 */
package com.dx.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;

/**
 * A row of any query: its columns by label, in order.
 */
public class DefaultDataObject extends DataObject {

	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		ResultSetMetaData meta = result.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			// When two columns share a label, the later value replaces the earlier one and keeps
			// the earlier one's position.
			values.put(meta.getColumnLabel(i), result.getObject(i));
		}
	}

	public Object getValue(String column) {
		return values.get(column);
	}

	public Object getValue(int index) {
		// The index counts distinct labels; one out of range throws
		// ArrayIndexOutOfBoundsException.
		return values.values().toArray()[index];
	}

	public String getString(String column) {
		Object value = values.get(column);
		return value == null ? null : value.toString();
	}

	public LinkedHashMap<String, Object> getValues() {
		return values;
	}
}
