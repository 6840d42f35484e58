package com.RalreVik.ui.calendar;

import java.util.Calendar;

/**
 * The month a screen shows; it starts at the current month and tells its listener when it moves.
 */
public class CalendarData {

	private int mYear;
	private int mMonth;
	private OnMonthChangeListener mListener;

	public interface OnMonthChangeListener {
		void onMonthchange();
	}

	public CalendarData() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
	}

	public int getCurrentYear() {
		return mYear;
	}

	/** 1 to 12. */
	public int getCurrentMonth() {
		return mMonth;
	}

	/**
	 * Moves the shown month by n months, across years as needed.
	 */
	public void changeMonth(int n) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth - 1 + n, 1);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		if (mListener != null) {
			mListener.onMonthchange();
		}
	}

	public void setOnMonthChangeListener(OnMonthChangeListener listener) {
		mListener = listener;
	}
}
