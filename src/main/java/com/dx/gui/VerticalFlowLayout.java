/*
 * Overrides FlowLayout's sizing and placement to stack visible children top to bottom with a fixed
 * GAP between them, each at its preferred height; hidden children take no space.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Places the visible components one below the other at their preferred size, left aligned.
 */
public class VerticalFlowLayout extends FlowLayout {

	private static final int GAP = 5;

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int width = 0;
		int height = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				width = Math.max(width, d.width);
				// GAP is added only between components, e.g. heights 20 and 30 give 55, not 60.
				height += (height > 0 ? GAP : 0) + d.height;
			}
		}
		return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		// Minimum equals preferred, so the container asks for the full stacked size.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int y = in.top;
		int maxWidth = parent.getWidth() - in.left - in.right;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				// Widths are clipped to the container's inner width but heights are not, so extra
				// children run past the bottom edge.
				c.setBounds(in.left, y, Math.min(d.width, maxWidth), d.height);
				y += d.height + GAP;
			}
		}
	}
}
