/*
 * Lays children out in one row with the height of the container. When there are more than two, the
 * middle ones get their preferred width and the first and last share what is left; with two or
 * fewer, all of them share the width.
 */
package com.dx.ebillett.seats.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// Lays the children side by side at full height: the ones in between keep their preferred width,
// the first and the last share the rest of the width equally.
public class SortOfFlowLayout implements LayoutManager {

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		int w = 0;
		int h = 0;
		for (Component c : parent.getComponents()) {
			// Negative preferred widths count as zero in the sum.
			w += Math.max(0, c.getPreferredSize().width);
			h = Math.max(h, c.getPreferredSize().height);
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		// The minimum size is fixed and does not depend on the children.
		return new Dimension(100, 50);
	}

	private boolean isFixed(Container parent, Component c) {
		int n = parent.getComponentCount();
		// With two children or fewer this is always false, so every child is flexible.
		return n > 2 && c != parent.getComponent(0) && c != parent.getComponent(n - 1);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right;
		int height = parent.getHeight() - in.top - in.bottom;
		int flexible = 0;
		int fixed = 0;
		for (Component c : parent.getComponents()) {
			if (isFixed(parent, c)) {
				fixed += c.getPreferredSize().width;
			} else {
				flexible++;
			}
		}
		// Example: width 500 with three children and a middle one preferring 100 gives fixed 100,
		// flexible 2, share 200, so the bounds are 200, 100 and 200. When the fixed children are
		// wider than the container the share is 0, and integer division can leave a few pixels
		// unused on the right.
		int share = flexible > 0 ? Math.max(0, width - fixed) / flexible : 0;
		int x = in.left;
		for (Component c : parent.getComponents()) {
			int w = isFixed(parent, c) ? c.getPreferredSize().width : share;
			c.setBounds(x, in.top, w, height);
			x += w;
		}
	}
}
