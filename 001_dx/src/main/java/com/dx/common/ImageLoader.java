package com.dx.common;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from the classpath (folder/name); a missing image gives an empty icon.
 */
public class ImageLoader {

	public static ImageIcon loadImageIcon(String folder, String name) {
		URL url = ImageLoader.class.getResource("/" + folder + "/" + name);
		return url != null ? new ImageIcon(url) : new ImageIcon(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB));
	}
}
