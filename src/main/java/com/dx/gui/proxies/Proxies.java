package com.dx.gui.proxies;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Knows the view that insert and delete commands currently act on; update() tells the listeners
 * (the insert/delete commands) to look again at what the proxies allow.
 */
public class Proxies {

	private static Proxies instance;
	private InsertProxy insertProxy;
	private DeleteProxy deleteProxy;
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/**
	 * Synchronized, so two threads calling this first cannot each create their own instance.
	 */
	public static synchronized Proxies getInstance() {
		if (instance == null) {
			instance = new Proxies();
		}
		return instance;
	}

	public InsertProxy getInsertProxy() {
		return insertProxy;
	}

	public void setInsertProxy(InsertProxy insertProxy) {
		// Every listener is notified, even when the proxy is unchanged or null.
		this.insertProxy = insertProxy;
		update();
	}

	public DeleteProxy getDeleteProxy() {
		return deleteProxy;
	}

	public void setDeleteProxy(DeleteProxy deleteProxy) {
		// Every listener is notified, even when the proxy is unchanged or null.
		this.deleteProxy = deleteProxy;
		update();
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * One event object is shared by all listeners, which are called in the order they were added.
	 */
	public void update() {
		ChangeEvent event = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).stateChanged(event);
		}
	}
}
