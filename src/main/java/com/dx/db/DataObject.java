package com.dx.db;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the database. Subclasses fill themselves from a result row in loadData, and write
 * themselves back in create, save and delete.
 */
public abstract class DataObject implements Serializable {

	/**
	 * Called once per row, with the cursor already on that row; it must not move the cursor.
	 */
	protected abstract void loadData(ResultSet result) throws SQLException;

	/**
	 * These defaults throw UnsupportedOperationException, so only subclasses that override them
	 * can be written.
	 */
	public void create(Object... args) throws DatabaseException {
		throw new UnsupportedOperationException(getClass().getName() + ".create");
	}

	public void save() throws DatabaseException {
		throw new UnsupportedOperationException(getClass().getName() + ".save");
	}

	public void delete() throws DatabaseException {
		throw new UnsupportedOperationException(getClass().getName() + ".delete");
	}

	/**
	 * @return whether the newly loaded object differs from this one
	 */
	public boolean isChanged(DataObject object) {
		// By default nothing counts as changed, so a reload reports no changes for classes that do
		// not override this.
		return false;
	}

	/**
	 * Takes over the values of a newly loaded copy of this object.
	 */
	public void update(DataObject object) {
	}

	/**
	 * The result is released in finally, even when loadData throws; SQL errors carry the query
	 * text.
	 */
	public static <T extends DataObject> List<T> load(Class<T> c, String sql, Object... args) throws DatabaseException {
		ResultSet result = Database.query(sql, args);
		try {
			List<T> list = new ArrayList<T>();
			while (result.next()) {
				T object = newInstance(c);
				object.loadData(result);
				list.add(object);
			}
			return list;
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage() + " [" + sql + "]", e);
		} finally {
			Database.release(result);
		}
	}

	/**
	 * Loads the objects and registers the container with the DatabaseWatcher, which runs the same
	 * query again on a reload and tells the container what was added, removed or changed.
	 */
	public static <T extends DataObject> List<T> load(Class<T> c, DataObjectContainer container, String sql, Object... args) throws DatabaseException {
		// The container is registered only after a successful load, so a failing query leaves
		// nothing registered.
		List<T> list = load(c, sql, args);
		DatabaseWatcher.getInstance().register(c, container, sql, args, list);
		return list;
	}

	/**
	 * Makes a new object and stores it through its create method.
	 */
	public static <T extends DataObject> T create(Class<T> c, Object... args) throws DatabaseException {
		T object = newInstance(c);
		object.create(args);
		return object;
	}

	private static <T> T newInstance(Class<T> c) throws DatabaseException {
		try {
			Constructor<T> constructor = c.getDeclaredConstructor();
			// setAccessible lets private no-argument constructors be used; every subclass needs
			// one.
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new DatabaseException("Kan ikke opprette " + c.getName(), e);
		}
	}
}
