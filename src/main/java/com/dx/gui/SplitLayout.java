/*
 * Positions at most two children of a container along one axis: the first slot gets a size
 * computed from split, and the second gets the rest of the inner area. addLayoutComponent fills
 * the slots by constraint, so children must be added with LEFT or RIGHT before layout. Any other
 * constraint, including null, goes to the first slot and replaces what was there. layoutContainer
 * and preferredLayoutSize both read the same vertical and split fields, which are fixed at
 * construction.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays out two components, LEFT and RIGHT, side by side, or LEFT above RIGHT when vertical.
 * The split is a share of the space when below 1 (e.g. 0.4f), otherwise a fixed size in pixels
 * for the LEFT component.
 */
public class SplitLayout implements LayoutManager2 {

	public static final String LEFT = "LEFT";
	public static final String RIGHT = "RIGHT";

	private boolean vertical;
	private float split;
	private Component left;
	private Component right;

	public SplitLayout(boolean vertical, float split) {
		this.vertical = vertical;
		this.split = split;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		// Only the exact RIGHT string selects the second slot; adding again with the same
		// constraint just overwrites the stored reference.
		if (RIGHT.equals(constraints)) {
			right = comp;
		} else {
			left = comp;
		}
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		if (comp == left) left = null;
		if (comp == right) right = null;
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		int h = parent.getHeight() - in.top - in.bottom;
		int total = vertical ? h : w;
		// A fractional split scales the axis length, e.g. 0.4f of 500 gives 200. A split of 1 or
		// more is a pixel count clipped to the available length, so 300 in a 250-pixel area gives
		// 250 and leaves the second slot 0.
		int first = split < 1 ? Math.round(total * split) : Math.min(total, Math.round(split));
		if (vertical) {
			if (left != null) left.setBounds(in.left, in.top, w, first);
			if (right != null) right.setBounds(in.left, in.top + first, w, h - first);
		} else {
			if (left != null) left.setBounds(in.left, in.top, first, h);
			if (right != null) right.setBounds(in.left + first, in.top, w - first, h);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Dimension l = left != null ? left.getPreferredSize() : new Dimension();
		Dimension r = right != null ? right.getPreferredSize() : new Dimension();
		Insets in = parent.getInsets();
		Dimension d = vertical ? new Dimension(Math.max(l.width, r.width), l.height + r.height) : new Dimension(l.width + r.width, Math.max(l.height, r.height));
		// With a pixel split, the first slot's preferred size along the axis becomes the split
		// itself, e.g. split 200 with RIGHT preferring 150 gives 350 plus insets. A fractional
		// split keeps the children's summed preferred sizes.
		if (split >= 1) {
			if (vertical) d.height = Math.round(split) + r.height;
			else d.width = Math.round(split) + r.width;
		}
		d.width += in.left + in.right;
		d.height += in.top + in.bottom;
		return d;
	}

	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
