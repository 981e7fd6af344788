package com.dx.db;

import java.util.List;

/**
 * Holds objects loaded through DataObject.load; the DatabaseWatcher tells it what a reload found.
 */
@SuppressWarnings("rawtypes")
public interface DataObjectContainer {

	/**
	 * The watcher calls these only with non-empty lists, on the thread doing the reload, which can
	 * be its background thread.
	 */
	void objectsAdded(List<DataObject> list);

	void objectsRemoved(List<DataObject> list);

	void objectsChanged(List<DataObject> list);
}
