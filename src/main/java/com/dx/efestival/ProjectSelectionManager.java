/*
 * Singleton that holds the open order, lets the user pick one from OrdreCache's orders, and
 * notifies every registered listener on each change.
 */
package com.dx.efestival;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;

import java.util.ArrayList;

import javax.swing.JOptionPane;

// Keeps the order (project) eFestival's windows work on, and tells listeners when it changes.
public class ProjectSelectionManager {
	private static ProjectSelectionManager instance;
	private Ordre ordre;
	private ArrayList<ProjectListener> listeners = new ArrayList<ProjectListener>();

	public static synchronized ProjectSelectionManager getInstance() {
		if (instance == null) {
			instance = new ProjectSelectionManager();
		}
		return instance;
	}

	public boolean isProjectOpen() {
		return ordre != null;
	}

	public Ordre getOrdre() {
		return ordre;
	}

	// asks which order to open
	public void selectProject() {
		Object[] ordrer = OrdreCache.getInstance().getOrdrer().toArray();
		// The current order is preselected; cancelling returns null and leaves the open order
		// untouched.
		Object choice = JOptionPane.showInputDialog(GuiUtil.getMainFrame(), "Velg ordre", "\u00c5pne prosjekt", JOptionPane.PLAIN_MESSAGE, null, ordrer, ordre);
		if (choice != null) {
			setOrdre((Ordre) choice);
		}
	}

	/**
	 * Listeners are told on every call, even when the order is unchanged or null.
	 */
	public void setOrdre(Ordre ordre) {
		this.ordre = ordre;
		// Iterating over a copy lets a listener add or remove listeners during notification
		// without disturbing the loop.
		ArrayList<ProjectListener> copy = new ArrayList<ProjectListener>(listeners);
		for (int i = 0; i < copy.size(); i++) {
			copy.get(i).projectChanged(ordre);
		}
	}

	public void addProjectListener(ProjectListener listener) {
		// Adding the same listener twice makes it notified twice; remove drops one occurrence.
		listeners.add(listener);
	}

	public void removeProjectListener(ProjectListener listener) {
		listeners.remove(listener);
	}
}
