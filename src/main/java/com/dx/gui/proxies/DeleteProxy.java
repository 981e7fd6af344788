package com.dx.gui.proxies;

/**
 * A view that can delete its selected object(s) when the user chooses "Slett".
 */
public interface DeleteProxy {

	/**
	 * Read again each time Proxies.update() notifies the delete command.
	 */
	boolean canDelete();

	void delete();

	// what is to be deleted, for the confirmation question
	String getDeleteDescription();

	// name for the delete command, or null for the default
	String getDeleteActionName();

	boolean hasMultipleSelection();
}
