package de.muntjak.tinylookandfeel;

/**
 * Stand-in: TinyLaF is served only under its later package net.sf.tinylaf; this hands on to it
 * under the name EgaveBillett asks for.
 */
public class TinyLookAndFeel extends net.sf.tinylaf.TinyLookAndFeel {
}
