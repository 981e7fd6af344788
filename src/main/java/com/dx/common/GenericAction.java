/*
 * Each action class gets one cached instance. On the first loadAction for a class, a declared
 * constructor is chosen by how many arguments were passed and their runtime types, then called by
 * reflection and cached. Every later call returns that instance and ignores its arguments. The
 * constructors chain, each one adding a single Action property.
 */
package com.dx.common;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Base class of every action in the suite. Actions are fetched with loadAction, which keeps one
 * instance per class, so that menus, toolbars and key bindings share the same enabled state.
 */
public abstract class GenericAction extends AbstractAction {

	/**
	 * Keyed by the exact class passed to loadAction; read and written only inside the synchronized
	 * static methods.
	 */
	private static final HashMap<Class<?>, GenericAction> actions = new HashMap<Class<?>, GenericAction>();

	public GenericAction(String name) {
		super(name);
	}

	public GenericAction(String name, String description) {
		this(name);
		putValue(Action.SHORT_DESCRIPTION, description);
	}

	public GenericAction(String name, String description, Icon icon) {
		this(name, description);
		putValue(Action.SMALL_ICON, icon);
	}

	public GenericAction(String name, String description, Icon icon, KeyStroke accelerator) {
		this(name, description, icon);
		putValue(Action.ACCELERATOR_KEY, accelerator);
	}

	public GenericAction(String name, String description, Icon icon, String accelerator) {
		this(name, description, icon, KeyStroke.getKeyStroke(accelerator));
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T extends GenericAction> T loadAction(Class<T> c, Object... args) {
		GenericAction action = actions.get(c);
		// The arguments matter only here, on the first call; a later call with different arguments
		// still gets the first instance.
		if (action == null) {
			try {
				action = newInstance(c, args);
			} catch (Exception e) {
				// Nothing is cached when creation fails, so the next call tries again.
				throw new IllegalStateException("Kunne ikke opprette " + c.getName(), e);
			}
			actions.put(c, action);
		}
		return (T) action;
	}

	private static GenericAction newInstance(Class<?> c, Object[] args) throws Exception {
		// The first constructor that fits is used, and getDeclaredConstructors returns them in no
		// particular order, so two constructors that both fit the arguments make the choice
		// unpredictable.
		for (Constructor<?> constructor : c.getDeclaredConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			if (types.length != args.length) {
				continue;
			}
			boolean fits = true;
			for (int i = 0; i < types.length; i++) {
				// A null argument fits any parameter. Primitive parameters are checked through
				// their wrapper class, so an int parameter accepts Integer.valueOf(5).
				if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
					fits = false;
				}
			}
			if (fits) {
				constructor.setAccessible(true);
				return (GenericAction) constructor.newInstance(args);
			}
		}
		throw new NoSuchMethodException(c.getName());
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		return Object.class;
	}

	// every action fetched with loadAction so far (ShowActionsAction lists them)
	public static synchronized java.util.List<GenericAction> getLoadedActions() {
		return new java.util.ArrayList<GenericAction>(actions.values());
	}

	public boolean isSelected() {
		// A missing or non-Boolean selected value counts as not selected.
		return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
	}

	public void setSelected(boolean selected) {
		putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
	}

	public String getName() {
		return (String) getValue(Action.NAME);
	}

	public void setName(String name) {
		putValue(Action.NAME, name);
	}
}
