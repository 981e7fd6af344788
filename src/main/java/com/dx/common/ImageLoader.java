package com.dx.common;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from the classpath (folder/name); a missing image gives a blank icon of the size its folder names (icons/16x16/...), else 16x16.
 */
public class ImageLoader {

	public static ImageIcon loadImageIcon(String folder, String name) {
		URL url = ImageLoader.class.getResource("/" + folder + "/" + name);
		if (url != null) {
			return new ImageIcon(url);
		}
		// Appending 16x16 gives the pattern a size to find when the folder names none; the lazy
		// .*? makes the folder's own size win: "icons/32x32/16x16" gives 32 and 32.
		String[] size = Util.extract(folder + "/16x16", ".*?(\\d+)x(\\d+).*");
		return new ImageIcon(new java.awt.image.BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), java.awt.image.BufferedImage.TYPE_INT_ARGB));
	}
}
