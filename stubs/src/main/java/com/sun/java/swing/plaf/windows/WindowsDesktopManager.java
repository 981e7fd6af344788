package com.sun.java.swing.plaf.windows;

import javax.swing.DefaultDesktopManager;

/**
 * Stand-in for the Windows look and feel's desktop manager, which only Windows JDKs of old shipped.
 * Here it is the plain Swing desktop manager.
 */
public class WindowsDesktopManager extends DefaultDesktopManager {
}
