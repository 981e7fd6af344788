/*
 * Internal frame that a subclass fills by registering detail pages per object class and then
 * setting its main list component; the window builds the toolbar and split layout around that
 * component and listens to its selection. Each selection change rebuilds the tabs from the pages
 * whose class matches the selected object, and Lagre copies the shown pages into the object before
 * saving it on a separate thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.ProjectSelectionManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Window of eFestival: toolbar, a list (the main component) and below it tabs with the details of the selected object.
public class EfestivalWindow extends DXInternalFrame implements ListSelectionListener {
	private EfestivalMainComponent main;
	private JTabbedPane tabs = new JTabbedPane();
	private List<Class<?>> pageClasses = new ArrayList<Class<?>>();
	private List<DetailPage> pages = new ArrayList<DetailPage>();
	private List<DetailPage> shown = new ArrayList<DetailPage>();

	public EfestivalWindow(String title) {
		super(title);
		// If no order is open the user is asked for one first; cancelling still creates the window
		// with no project open.
		if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
			ProjectSelectionManager.getInstance().selectProject();
		}
	}

	/**
	 * Classes and pages are kept in parallel lists at the same index, and registration order is
	 * the tab order.
	 */
	protected void addDetailPage(Class<? extends DataObject> objectClass, DetailPage page) {
		pageClasses.add(objectClass);
		pages.add(page);
	}

	/**
	 * Must be called before the window is used: the buttons, the selection handling and
	 * frameClosing all go through main.
	 */
	protected void setMainComponent(EfestivalMainComponent main) {
		this.main = main;
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// Button tells its actions apart by these names, so the labels here and the checks in
		// Button must match.
		toolBar.add(new JButton(new Button("Ny")));
		toolBar.add(new JButton(new Button("Lagre")));
		toolBar.add(new JButton(new Button("Slett")));
		toolBar.addSeparator();
		for (Action action : main.getActions()) {
			toolBar.add(new JButton(action));
		}
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, main.getComponent(), tabs);
		split.setDividerLocation(main.getPrefferedHeight());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(main.getWestComponent(), BorderLayout.WEST);
		getContentPane().add(split, BorderLayout.CENTER);
		main.addSelectionListener(this);
	}

	// shows the detail pages of the selected object
	public void valueChanged(ListSelectionEvent e) {
		DataObject object = main.getSelectedObject();
		tabs.removeAll();
		shown.clear();
		for (int i = 0; i < pages.size(); i++) {
			// isInstance lets one page serve subclasses of its class; e.g. a page registered for
			// DataObject would show for any selection.
			if (object != null && pageClasses.get(i).isInstance(object)) {
				DetailPage page = pages.get(i);
				page.setObject(object);
				tabs.addTab(page.getName(), page);
				// shown is the list Lagre later stores from.
				shown.add(page);
			}
		}
	}

	protected void showTab(Class<? extends DataObject> objectClass, int index) {
		// Rebuilds the tabs from the main component's current selection; the index counts only the
		// tabs now shown, and an index past the end leaves the selection as it is.
		valueChanged(null);
		if (index < tabs.getTabCount()) {
			tabs.setSelectedIndex(index);
		}
	}

	public void frameClosing() {
		main.cleanupMain();
	}

	private class Button extends javax.swing.AbstractAction {
		private Button(String name) {
			super(name);
		}

		public void actionPerformed(final ActionEvent e) {
			String name = (String) getValue(NAME);
			if (name.equals("Ny") && main.canInsert()) {
				main.doInsert(e);
			} else if (name.equals("Slett") && main.canDelete()) {
				if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Slette " + main.getDeleteDescription() + "?", "Slett", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					main.delete();
				}
			} else if (name.equals("Lagre") && main.getSelectedObject() != null) {
				final DataObject object = main.getSelectedObject();
				// The pages write into the object on the event thread before the save starts.
				for (DetailPage page : shown) {
					page.store(object);
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							// The save and the saved callback run on the new thread; a
							// DatabaseException is reported there and saved is not called.
							object.save();
							main.saved(object);
						} catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}
					}
				}).start();
			}
		}
	}
}
