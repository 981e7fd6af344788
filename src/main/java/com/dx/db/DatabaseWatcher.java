/*
 * DataObject.load registers the query of each container here, together with the list of objects it
 * loaded. getInstance creates the single watcher lazily, and that starts a daemon thread that
 * reruns every registered query once a minute while reloading is on. A reload matches the fresh
 * rows against the kept objects with equals. Kept objects stay the same instances and are updated
 * in place. Each container is told what was removed, then added, then changed.
 */
package com.dx.db;

import com.dx.common.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the queries of DataObjectContainers and runs them again: on reload, and every minute
 * in the background unless stopped. Each container hears which objects were added, removed or changed.
 */
public class DatabaseWatcher {

	private static final long INTERVAL = 60000;

	private static DatabaseWatcher instance;

	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * Checked only by the background pass; an explicit reload call runs whether or not reloading
	 * is on.
	 */
	private boolean reloading = true;

	private static class Entry {
		Class<? extends DataObject> c;
		DataObjectContainer container;
		String sql;
		Object[] args;
		List<? extends DataObject> objects;
	}

	private DatabaseWatcher() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// The sleep comes first, so the first background pass runs one minute
						// after the watcher is created.
						Thread.sleep(INTERVAL);
						if (reloading) {
							reload(copy());
						}
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// A DatabaseException from one entry ends that pass, so the remaining
						// entries wait for the next one.
						ExceptionHandler.handle(e);
					}
				}
			}
		}, "database-watcher");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized DatabaseWatcher getInstance() {
		if (instance == null) {
			instance = new DatabaseWatcher();
		}
		return instance;
	}

	void register(Class<? extends DataObject> c, DataObjectContainer container, String sql, Object[] args, List<? extends DataObject> objects) {
		Entry entry = new Entry();
		entry.c = c;
		entry.container = container;
		entry.sql = sql;
		entry.args = args;
		entry.objects = objects;
		synchronized (entries) {
			entries.add(entry);
		}
	}

	/**
	 * Reloads work on this snapshot without holding the lock, so register and release can run
	 * while a reload is under way.
	 */
	private List<Entry> copy() {
		synchronized (entries) {
			return new ArrayList<Entry>(entries);
		}
	}

	/**
	 * Reloads every container that holds objects of this class.
	 */
	public void reload(Class<? extends DataObject> c) throws DatabaseException {
		List<Entry> list = new ArrayList<Entry>();
		for (Entry entry : copy()) {
			// Matches the exact class only; entries of subclasses are not included.
			if (entry.c == c) list.add(entry);
		}
		reload(list);
	}

	public void reload(DataObjectContainer container) throws DatabaseException {
		List<Entry> list = new ArrayList<Entry>();
		for (Entry entry : copy()) {
			if (entry.container == container) list.add(entry);
		}
		reload(list);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void reload(List<Entry> list) throws DatabaseException {
		for (Entry entry : list) {
			List<? extends DataObject> loaded = DataObject.load(entry.c, entry.sql, entry.args);
			List added = new ArrayList();
			List changed = new ArrayList();
			List removed = new ArrayList(entry.objects);
			List current = new ArrayList();
			for (DataObject object : loaded) {
				// indexOf relies on the subclass's equals. Example: kept [A, B], loaded [B2, C]
				// with B2 equal to B gives removed [A] and added [C]; B takes B2's values if
				// isChanged says so; the new list is [B, C].
				int index = entry.objects.indexOf(object);
				if (index < 0) {
					added.add(object);
					current.add(object);
				} else {
					DataObject old = entry.objects.get(index);
					removed.remove(old);
					if (old.isChanged(object)) {
						old.update(object);
						changed.add(old);
					}
					current.add(old);
				}
			}
			entry.objects = current;
			if (!removed.isEmpty()) entry.container.objectsRemoved(removed);
			if (!added.isEmpty()) entry.container.objectsAdded(added);
			if (!changed.isEmpty()) entry.container.objectsChanged(changed);
		}
	}

	/**
	 * Forgets every query of this container.
	 */
	public void release(Object container) {
		synchronized (entries) {
			// Walks backwards so that a removal does not shift entries not yet visited.
			for (int i = entries.size() - 1; i >= 0; i--) {
				if (entries.get(i).container == container) entries.remove(i);
			}
		}
	}

	public void stopReloading() {
		reloading = false;
	}

	public void continueReloading() {
		reloading = true;
	}
}
