package com.RalreVik.lib.classes;

/**
 * One day's record as the band reports it and the database keeps it.
 */
public class PedoMeter {

	public int year;
	public int month;
	public int day;
	public int steps;
	/** Calories and distance are kept as the band sends them, in hundredths. */
	public int calories;
	public int distance;
	public int activityTime;
	/** Percent of the daily goal reached. */
	public int dailyGoal;
	/** Minutes of sleep. */
	public int sleepTime;
	/** One entry per quarter hour: 0 no data, -1 measured without motion, else the motion level. */
	public int[] slept = new int[96];
}
