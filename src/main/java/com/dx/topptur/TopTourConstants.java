package com.dx.topptur;

// Fixed ids of the summit-tour (topptur) set-up: the person category of participants and their function on a tour.
public class TopTourConstants {
	/**
	 * Both are 1, but they are separate ids and need not stay equal.
	 */
	public static final long DELTAKER_KATEGORI_ID = 1;
	public static final long DELTAKER_FUNKSJON_ID = 1;
}
