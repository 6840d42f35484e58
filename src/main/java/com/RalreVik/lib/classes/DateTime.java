/*
 * Plain holder of a calendar date and time as public fields.
 */
package com.RalreVik.lib.classes;

public class DateTime {

	public int year;
	public int month;
	public int day;
	public int hour;
	public int munite;
	public int second;

	public String week;
}
