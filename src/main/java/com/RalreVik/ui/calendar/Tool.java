package com.RalreVik.ui.calendar;

/**
 * Day totals of the last sport frame, kept until the next frame of the same day is stored.
 */
public class Tool {

	public static int steps;
	public static int calories;
}
