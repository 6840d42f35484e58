/*
 * Gives one row per day of the month taken from calendarData when the adapter is built: the day
 * number and its weekday name. mMonth stays fixed on the 1st of that month. The row count comes
 * from the month's length, and each row's weekday comes from a copy moved to that day. The row
 * passed to setPosition is highlighted, and -1 highlights none.
 */
package com.RalreVik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RalreVik.R;
import com.RalreVik.ui.calendar.CalendarData;

import java.util.Calendar;

/**
 * The days of the month that calendarData shows, each with its weekday; row 0 is the 1st.
 */
public class DataListAdapter extends BaseAdapter {

	private static final int[] WEEKDAYS = { R.string.date_list_sun, R.string.date_list_mon,
			R.string.date_list_tue, R.string.date_list_wed, R.string.date_list_thu, R.string.date_list_fri,
			R.string.date_list_sat };

	private Context mContext;
	private Calendar mMonth = Calendar.getInstance();
	private int mPosition = -1;

	public DataListAdapter(Context context, CalendarData calendarData) {
		mContext = context;
		// clear drops the current time of day, so only the year, month and day that are set next
		// remain. The month is zero-based here, so month 7 becomes 6.
		mMonth.clear();
		mMonth.set(calendarData.getCurrentYear(), calendarData.getCurrentMonth() - 1, 1);
	}

	/** Marks the chosen row. */
	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public int getCount() {
		// Returns the month's actual length, from 28 to 31; February 2016 gives 29 rows.
		return mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The weekday's name of the row's day. */
	@Override
	public Object getItem(int position) {
		// Works on a copy so that mMonth stays on the 1st for every other row.
		Calendar day = (Calendar) mMonth.clone();
		day.set(Calendar.DAY_OF_MONTH, position + 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKDAYS,
		// which starts at Sunday.
		return mContext.getString(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.data_list_cell_view, null);
		}
		((TextView) convertView.findViewById(R.id.date_textview)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.week_textview)).setText((String) getItem(position));
		// Background 0 clears the highlight on a recycled view that was the chosen row before.
		convertView.setBackgroundResource(position == mPosition ? R.color.date_list_color : 0);
		return convertView;
	}
}
