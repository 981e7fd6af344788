package com.dx.gui;

import javax.swing.JMenuBar;

/**
 * Menu bar of the suite's main windows.
 */
public class DXMenuBar extends JMenuBar {
}
