package com.RalreVik.ui.calendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Dates as text are "yyyy-MM-dd" unless a pattern is given.
 */
public class CalendarUtil {

	public static String getNowTime(String pattern) {
		return getFormatDateTime(new Date(), pattern);
	}

	public static String getFormatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * "2014-07-09" gives {2014, 7, 9}.
	 */
	public static int[] splitNowTime(String date) {
		String[] parts = date.split("-");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
	}

	/**
	 * Whole days from b to a, both "yyyy-MM-dd", as text; "0" when either does not parse.
	 */
	public static String getTwoDay(String a, String b) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			long diff = format.parse(a).getTime() - format.parse(b).getTime();
			// Rounded, so a daylight saving hour does not cost a day.
			return String.valueOf(Math.round(diff / (24 * 60 * 60 * 1000d)));
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Now as {year, month, day, hour, minute, second}.
	 */
	public static int[] getTime() {
		Calendar c = Calendar.getInstance();
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
	}

	/**
	 * The date n days before today.
	 */
	public static Date getDateBeforeOrAfter(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -n);
		return c.getTime();
	}

	public static ArrayList<Integer> getTheDayBefore(int year, int month, int day) {
		Calendar c = getDay(year, month, day, -1);
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(c.get(Calendar.YEAR));
		list.add(c.get(Calendar.MONTH) + 1);
		list.add(c.get(Calendar.DAY_OF_MONTH));
		return list;
	}

	public static ArrayList<String> getTheDayAfter(int year, int month, int day) {
		Calendar c = getDay(year, month, day, 1);
		ArrayList<String> list = new ArrayList<String>();
		list.add(String.valueOf(c.get(Calendar.YEAR)));
		list.add(String.valueOf(c.get(Calendar.MONTH) + 1));
		list.add(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		return list;
	}

	private static Calendar getDay(int year, int month, int day, int offset) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}
}
