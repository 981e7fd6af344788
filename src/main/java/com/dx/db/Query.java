package com.dx.db;

import java.util.List;

/**
 * A query kept with its arguments, to be run later by whoever it is handed to.
 */
public class Query {

	private final String sql;
	private final Object[] args;

	public Query(String sql, Object... args) {
		this.sql = sql;
		this.args = args;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getArgs() {
		return args;
	}

	/**
	 * Runs the query again on each call; nothing is registered with the DatabaseWatcher.
	 */
	public List<DefaultDataObject> load() throws DatabaseException {
		return DataObject.load(DefaultDataObject.class, sql, args);
	}
}
