package com.dx.ebillett;

import com.dx.ebillett.models.Show;

import java.util.ArrayList;

/**
 * Every show selection goes through here, so the views that follow the selected show
 * (seat map, details) hear about it wherever the selection was made.
 */
public class ShowSelectionFunnel {

	private static ShowSelectionFunnel instance;

	private ArrayList<ShowSelectionListener> listeners = new ArrayList<ShowSelectionListener>();

	/**
	 * Created on first use; synchronized so two threads cannot each create an instance.
	 */
	public static synchronized ShowSelectionFunnel getInstance() {
		if (instance == null) {
			instance = new ShowSelectionFunnel();
		}
		return instance;
	}

	public void addShowSelectionListener(ShowSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeShowSelectionListener(ShowSelectionListener listener) {
		listeners.remove(listener);
	}

	public void fireShowSelected(Object source, Show show) {
		// Iterates a copy, so a listener may add or remove listeners during the callback without a
		// ConcurrentModificationException.
		ArrayList<ShowSelectionListener> copy = new ArrayList<ShowSelectionListener>(listeners);
		for (int i = 0; i < copy.size(); i++) {
			copy.get(i).showSelected(source, show);
		}
	}
}
