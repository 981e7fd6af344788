/*
 * Round-trips a TransportVehicle through create, save, load and delete against the database. It
 * then checks how DatabaseWatcher reports the rows of a query that was loaded through a
 * DataObjectContainer. The second test calls reload by hand after each change and records which
 * callback receives a list. It checks that the one object first handed out is the same object
 * later reported as changed and as removed. The container is released in a finally block.
 */
package com.dx.ebillett.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.TransportVehicle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// The model layer: a DataObject (TransportVehicle, as TransportManager uses it) through MariaDB, and the DatabaseWatcher.
public class ModelLayerTest {

	/**
	 * Both loads share this query, bound to the id read after save.
	 */
	private static final String SQL = "select * from transportmiddel where id = ?";

	@Test
	public void vehicleIsCreatedLoadedSavedAndDeleted() throws Exception {
		SalesFixture.login();
		TransportVehicle vehicle = DataObject.create(TransportVehicle.class);
		vehicle.setNavn("T1 buss");
		vehicle.setRegistration("AB 12345");
		vehicle.save();
		List<TransportVehicle> loaded = DataObject.load(TransportVehicle.class, SQL, vehicle.getId());
		assertEquals(1, loaded.size());
		assertEquals(vehicle, loaded.get(0));
		assertEquals("T1 buss", loaded.get(0).getNavn());
		assertEquals("AB 12345", loaded.get(0).getRegistration());
		vehicle.delete();
		assertTrue(DataObject.load(TransportVehicle.class, SQL, vehicle.getId()).isEmpty());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void watcherTellsContainerOfAddedChangedAndRemovedRows() throws Exception {
		long partnerID = SalesFixture.login().getPartner().getPartnerID();
		// Clears rows left by earlier runs, so the query below starts empty and the only added row
		// is the saved one.
		Database.execute("delete from transportmiddel where navn like 'T1w%'");
		final List<List> added = new ArrayList<List>(), changed = new ArrayList<List>(), removed = new ArrayList<List>();
		DataObjectContainer container = new DataObjectContainer() {
			public void objectsAdded(List list) {
				added.add(list);
			}

			public void objectsRemoved(List list) {
				removed.add(list);
			}

			public void objectsChanged(List list) {
				changed.add(list);
			}
		};
		// reload and release below act on this container because the query was loaded through it.
		assertTrue(DataObject.load(TransportVehicle.class, container, "select * from transportmiddel where partner_id = ? and navn like 'T1w%'", partnerID).isEmpty());
		try {
			TransportVehicle vehicle = DataObject.create(TransportVehicle.class);
			vehicle.setNavn("T1w a");
			vehicle.save();
			// reload runs here by hand instead of waiting for the watcher.
			DatabaseWatcher.getInstance().reload(container);
			assertEquals(1, added.size());
			TransportVehicle held = (TransportVehicle) added.get(0).get(0);
			assertEquals(vehicle, held);
			assertTrue(changed.isEmpty() && removed.isEmpty());

			vehicle.setNavn("T1w b");
			vehicle.save();
			DatabaseWatcher.getInstance().reload(container);
			assertEquals(1, changed.size());
			// The watcher updates the object it first handed out rather than passing a new one.
			assertSame(held, changed.get(0).get(0));
			assertEquals("T1w b", held.getNavn());

			DatabaseWatcher.getInstance().reload(container);
			// A reload with nothing new must not call objectsChanged again.
			assertEquals("unchanged row reported again", 1, changed.size());

			vehicle.delete();
			DatabaseWatcher.getInstance().reload(container);
			assertEquals(1, removed.size());
			assertSame(held, removed.get(0).get(0));
			// The delete must not be reported as another addition.
			assertEquals(1, added.size());
		} finally {
			DatabaseWatcher.getInstance().release(container);
		}
	}
}
