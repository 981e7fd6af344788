/*
 * Keeps a ticket count per price category and the show each category belongs to, in two
 * LinkedHashMaps with the same keys that categoryChanged updates together. Insertion order is
 * kept, so categories and shows list in the order they were first added. The totals, the oversale
 * check and the minimum check all read from these maps.
 */
package com.dx.ebillett.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

// The tickets being sold: how many of each price category of each show.
public class Transaction {

	private LinkedHashMap<Category, Integer> antall = new LinkedHashMap<Category, Integer>();
	private LinkedHashMap<Category, Show> shows = new LinkedHashMap<Category, Show>();

	public void categoryChanged(Show show, Category category, int count) {
		// A count of zero or less removes the category from both maps, so no zero counts are
		// stored and both key sets stay equal.
		if (count <= 0) {
			antall.remove(category);
			shows.remove(category);
		} else {
			antall.put(category, count);
			shows.put(category, show);
		}
	}

	public void showRemoved(Show show) {
		// The categories are copied into a list first, because categoryChanged removes entries
		// from shows. Looping over the map itself would throw ConcurrentModificationException.
		List<Category> list = getCategories(show);
		for (int i = 0; i < list.size(); i++) {
			categoryChanged(show, list.get(i), 0);
		}
	}

	public int getAntall(Category category) {
		Integer count = antall.get(category);
		return count == null ? 0 : count;
	}

	public List<Category> getCategories() {
		return new ArrayList<Category>(antall.keySet());
	}

	public List<Category> getCategories(Show show) {
		ArrayList<Category> list = new ArrayList<Category>();
		for (Category category : shows.keySet()) {
			if (shows.get(category).equals(show)) {
				list.add(category);
			}
		}
		return list;
	}

	public List<Show> getShows() {
		ArrayList<Show> list = new ArrayList<Show>();
		for (Show show : shows.values()) {
			// A show with several categories appears once, at the position of its first category.
			if (!list.contains(show)) {
				list.add(show);
			}
		}
		return list;
	}

	public float getTotalPrice() {
		float total = 0;
		for (Category category : antall.keySet()) {
			// Sums price times count as a float, for example 2 × 150 + 3 × 90 = 570.
			total += category.getPrice() * antall.get(category);
		}
		return total;
	}

	public int getTotalTickets() {
		int total = 0;
		for (Integer count : antall.values()) {
			total += count;
		}
		return total;
	}

	public int getTotalTickets(Show show) {
		int total = 0;
		List<Category> list = getCategories(show);
		for (int i = 0; i < list.size(); i++) {
			total += getAntall(list.get(i));
		}
		return total;
	}

	public boolean isOverSold(Show show) {
		// Compares with the show's free count: 30 tickets against getLedig 25 is oversold, while
		// exactly 25 is not.
		return getTotalTickets(show) > show.getLedig();
	}

	public boolean isOverSold() {
		List<Show> list = getShows();
		for (int i = 0; i < list.size(); i++) {
			if (isOverSold(list.get(i))) {
				return true;
			}
		}
		return false;
	}

	// Whether some category has fewer tickets than its minimum
	public boolean isBelowMinimum() {
		for (Category category : antall.keySet()) {
			// A category that is present always has a count of at least 1, so a minimum of 0 or 1
			// never triggers.
			if (antall.get(category) < category.getMinimum()) {
				return true;
			}
		}
		return false;
	}
}
