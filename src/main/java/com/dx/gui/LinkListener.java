package com.dx.gui;

/**
 * Action behind a link of an HtmlPanel: activated when the link is clicked; getDescription is the
 * link's tool tip. The arguments are those written in the link (see HtmlPanel).
 */
public interface LinkListener {

	/**
	 * args is empty when the link has no '?'; see HtmlPanel.
	 */
	void activated(String name, String... args);

	String getDescription(String[] args);
}
