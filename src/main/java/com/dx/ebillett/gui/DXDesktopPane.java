package com.dx.ebillett.gui;

import javax.swing.JDesktopPane;

/**
 * The desktop of the back office, holding its internal windows.
 */
public class DXDesktopPane extends JDesktopPane {

	public DXDesktopPane() {
		// Outline dragging moves only a frame outline during the drag, so the window repaints once
		// when dropped.
		setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
	}
}
