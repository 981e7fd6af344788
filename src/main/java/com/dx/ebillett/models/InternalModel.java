/*
 * Holds the partner's shows dated today or later in memory, and optionally their price categories.
 * initialize builds the single instance and hooks it to the connection, and connect loads both
 * lists through DataObject.load with one DataObjectContainer each. After that, the containers
 * receive added, removed and changed objects, update the lists and pass each object to every
 * registered listener, with TransactionManager registered first. disconnect releases the
 * containers from the DatabaseWatcher and empties the lists; lookups scan the lists linearly and
 * return null when nothing matches.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.util.ArrayList;
import java.util.List;

// The logged-in partner's coming shows and their price categories, held in memory and kept fresh by the DatabaseWatcher.
public class InternalModel implements ConnectionListener {

	/**
	 * The left join keeps shows that have no ixshow_sale row yet.
	 */
	private static final String SHOW_SQL = "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id "
			+ "where ixshow.p_id = ? and ixshow.dato >= curdate() order by ixshow.dato, ixshow.kl";
	private static final String CATEGORY_SQL = "select ixshow_prices.* from ixshow_prices, ixshow where ixshow_prices.frs_id = ixshow.frs_id "
			+ "and ixshow.p_id = ? and ixshow.dato >= curdate() order by ixshow_prices.price_id";

	/**
	 * Null until initialize runs.
	 */
	private static InternalModel instance;
	private boolean loadCategories;
	private List<Show> shows = new ArrayList<Show>();
	private List<Category> categories = new ArrayList<Category>();
	private ArrayList<ShowListener> showListeners = new ArrayList<ShowListener>();
	private ArrayList<CategoryListener> categoryListeners = new ArrayList<CategoryListener>();

	/**
	 * Added shows are appended to the end of the list, and each listener hears about each show
	 * separately, together with the current partner.
	 */
	private DataObjectContainer showContainer = new DataObjectContainer() {
		@SuppressWarnings("rawtypes")
		public void objectsAdded(List list) {
			for (int i = 0; i < list.size(); i++) {
				Show show = (Show) list.get(i);
				shows.add(show);
				for (int j = 0; j < showListeners.size(); j++) {
					showListeners.get(j).showAdded(getPartner(), show);
				}
			}
		}

		@SuppressWarnings("rawtypes")
		public void objectsRemoved(List list) {
			for (int i = 0; i < list.size(); i++) {
				Show show = (Show) list.get(i);
				shows.remove(show);
				for (int j = 0; j < showListeners.size(); j++) {
					showListeners.get(j).showRemoved(getPartner(), show);
				}
			}
		}

		// Changed shows are not replaced in the list; only the listeners are told.
		@SuppressWarnings("rawtypes")
		public void objectsChanged(List list) {
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < showListeners.size(); j++) {
					showListeners.get(j).showChanged(getPartner(), (Show) list.get(i));
				}
			}
		}
	};

	/**
	 * The category callbacks resolve each category's show through getShow, which gives null when
	 * that show is not loaded.
	 */
	private DataObjectContainer categoryContainer = new DataObjectContainer() {
		@SuppressWarnings("rawtypes")
		public void objectsAdded(List list) {
			for (int i = 0; i < list.size(); i++) {
				Category category = (Category) list.get(i);
				categories.add(category);
				for (int j = 0; j < categoryListeners.size(); j++) {
					categoryListeners.get(j).categoryAdded(getShow(category), category);
				}
			}
		}

		@SuppressWarnings("rawtypes")
		public void objectsRemoved(List list) {
			for (int i = 0; i < list.size(); i++) {
				Category category = (Category) list.get(i);
				categories.remove(category);
				for (int j = 0; j < categoryListeners.size(); j++) {
					categoryListeners.get(j).categoryRemoved(getShow(category), category);
				}
			}
		}

		@SuppressWarnings("rawtypes")
		public void objectsChanged(List list) {
			for (int i = 0; i < list.size(); i++) {
				Category category = (Category) list.get(i);
				for (int j = 0; j < categoryListeners.size(); j++) {
					categoryListeners.get(j).categoryChanged(getShow(category), category);
				}
			}
		}
	};

	private InternalModel(boolean loadCategories) {
		this.loadCategories = loadCategories;
	}

	// loadCategories: also hold the price categories of the shows
	public static void initialize(boolean loadCategories) {
		instance = new InternalModel(loadCategories);
		instance.addShowListener(TransactionManager.getInstance());
		instance.addCategoryListener(TransactionManager.getInstance());
		Connection.getInstance().addConnectionListener(instance);
	}

	public static InternalModel getInstance() {
		return instance;
	}

	private Partner getPartner() {
		return Connection.getInstance().getPartner();
	}

	@Override
	public void connect() throws Exception {
		long partnerID = getPartner().getPartnerID();
		// Wraps the loaded lists in new ArrayLists, which the containers' add and remove callbacks
		// then change.
		shows = new ArrayList<Show>(DataObject.load(Show.class, showContainer, SHOW_SQL, partnerID));
		// With loadCategories false the category list stays empty, so getCategories and
		// getCategory find nothing.
		if (loadCategories) {
			categories = new ArrayList<Category>(DataObject.load(Category.class, categoryContainer, CATEGORY_SQL, partnerID));
		}
	}

	@Override
	public void disconnect() {
		// Releases both containers from the watcher, even when categories were never loaded, then
		// empties the lists so lookups return null until the next connect.
		DatabaseWatcher.getInstance().release(showContainer);
		DatabaseWatcher.getInstance().release(categoryContainer);
		shows = new ArrayList<Show>();
		categories = new ArrayList<Category>();
	}

	@Override
	public String getDescription() {
		return "Henter forestillinger";
	}

	public void addShowListener(ShowListener l) {
		showListeners.add(l);
	}

	public void removeShowListener(ShowListener l) {
		showListeners.remove(l);
	}

	public void addCategoryListener(CategoryListener l) {
		categoryListeners.add(l);
	}

	public void removeCategoryListener(CategoryListener l) {
		categoryListeners.remove(l);
	}

	/**
	 * Returns a copy, so callers can sort or change it without touching the model's list.
	 */
	public List<Show> getShows() {
		return new ArrayList<Show>(shows);
	}

	public Show getShow(long showID) {
		for (int i = 0; i < shows.size(); i++) {
			if (shows.get(i).getShowID() == showID) {
				return shows.get(i);
			}
		}
		return null;
	}

	public Show getShow(Category category) {
		return getShow(category.getShowID());
	}

	public Category getCategory(long priceID) {
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getPriceID() == priceID) {
				return categories.get(i);
			}
		}
		return null;
	}

	// reload: read the categories from the database first
	public List<Category> getCategories(Show show, boolean reload) throws DatabaseException {
		if (reload) {
			DatabaseWatcher.getInstance().reload(categoryContainer);
		}
		ArrayList<Category> list = new ArrayList<Category>();
		// Matches on show ID, so a Show object not held by the model still finds its categories.
		// The result is a new list, empty when none match.
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getShowID() == show.getShowID()) {
				list.add(categories.get(i));
			}
		}
		return list;
	}

	// Reads the shows' sold/reserved figures (and any new or removed shows) from the database again.
	public void reloadShows() throws DatabaseException {
		DatabaseWatcher.getInstance().reload(showContainer);
	}

	/**
	 * Both overloads reload the whole show container; the list or show passed in does not narrow
	 * it.
	 */
	public void reloadShows(List<Show> list) throws DatabaseException {
		reloadShows();
	}

	public void reloadShow(Show show) throws DatabaseException {
		reloadShows();
	}
}
