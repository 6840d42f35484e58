/*
 * Lets the user browse stored days: a list of the shown month's days on one side, and a panel of
 * four value rows and two HomeRoundView rings for a single day. CalendarData holds the shown month
 * and is shared with the DateTabView; when the month changes it calls onMonthchange, which
 * rebuilds the list adapter. onResume fills the panel with today's record, and tapping a row fills
 * it with that day of the shown month. Every value comes from SaveDataBase.getPedometerInfo, and a
 * day with no stored row shows zeros.
 */
package com.RalreVik.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalreVik.R;
import com.RalreVik.lib.classes.PedoMeter;
import com.RalreVik.lib.tools.SaveDataBase;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.ui.adapter.DataListAdapter;
import com.RalreVik.ui.calendar.CalendarData;
import com.RalreVik.ui.calendar.CalendarUtil;
import com.RalreVik.ui.view.DateTabView;
import com.RalreVik.ui.view.HomeRoundView;

import java.text.DecimalFormat;

/**
 * Activity screen. It lists the days of the selected month and shows the stored steps, calories,
 * distance, active time and goal ring of today or of a tapped day.
 */
public class ActivityActivity extends Activity implements CalendarData.OnMonthChangeListener {
	private DataListAdapter mAdapter;
	private ListView mListView;
	private CalendarData mCalendarData;
	private RelativeLayout activityRoundLayout;
	private LinearLayout activityDataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);
		activityRoundLayout = (RelativeLayout) findViewById(R.id.activity_round_layout);
		activityDataLayout = (LinearLayout) findViewById(R.id.activity_data_layout);
		mCalendarData = new CalendarData();
		((LinearLayout) findViewById(R.id.year_month_tab)).addView(new DateTabView(this, mCalendarData, 0));
		mCalendarData.setOnMonthChangeListener(this);
		mListView = (ListView) findViewById(R.id.data_list);
		// mListView must already be found here, because onMonthchange sets the first adapter on it
		// for the current month.
		onMonthchange();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions start at zero, so the day is position + 1: row 0 is the 1st.
				mAdapter.setPosition(position);
				mAdapter.notifyDataSetChanged();
				// Reads the month from mCalendarData at tap time, so a tap after the month has
				// changed shows a day of the new month.
				showDay(mCalendarData.getCurrentYear(), mCalendarData.getCurrentMonth(), position + 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the screen returns to the front, so the panel goes back to today
		// and replaces any day that was tapped before.
		int[] nowDate = CalendarUtil.splitNowTime(CalendarUtil.getNowTime("yyyy-MM-dd"));
		showDay(nowDate[0], nowDate[1], nowDate[2]);
	}

	/**
	 * Shows one day; a day without a record shows zeros.
	 */
	private void showDay(int year, int month, int day) {
		PedoMeter pedoMeter = SaveDataBase.getPedometerInfo(this, year, month, day);
		if (pedoMeter == null) {
			// A new PedoMeter has all counts at zero, so a day with no record shows zeros instead
			// of failing.
			pedoMeter = new PedoMeter();
		}
		// Cleared first because showDay runs again on every tap and resume; without this, rows
		// would pile up.
		activityDataLayout.removeAllViews();
		addRow(R.string.progress_steps_tab, String.valueOf(pedoMeter.steps), R.string.steps_unit);
		// Calories are stored in hundredths and shown with at most one decimal, so 12000 shows as
		// "120".
		addRow(R.string.progress_calories_tab, new DecimalFormat("#.#").format(pedoMeter.calories / 100d),
				R.string.calories_unit);
		// Kept in hundredths of a kilometre; miles when USA is chosen.
		addRow(R.string.progress_distance_tab, new DecimalFormat("#.##").format(pedoMeter.distance / 100d
				* (YHApplication.isUSA ? 0.621 : 1)), YHApplication.isUSA ? R.string.settingView_unit_miles
				: R.string.distance_unit);
		// The active time is shown as the raw stored integer.
		addRow(R.string.progress_time_tab, String.valueOf(pedoMeter.activityTime), R.string.time_unit);

		// The rings are rebuilt on each call: the first always gets 0, and the second gets the
		// day's goal percentage.
		activityRoundLayout.removeAllViews();
		activityRoundLayout.addView(new HomeRoundView(this, null, activityRoundLayout, 0, 0));
		activityRoundLayout.addView(new HomeRoundView(this, null, activityRoundLayout, 1, pedoMeter.dailyGoal));
	}

	private void addRow(int labelResId, String value, int unitResId) {
		View row = View.inflate(this, R.layout.show_data_view, null);
		((TextView) row.findViewById(R.id.tag_textView)).setText(labelResId);
		((TextView) row.findViewById(R.id.data_textView)).setText(value);
		((TextView) row.findViewById(R.id.unit_textView)).setText(unitResId);
		activityDataLayout.addView(row);
	}

	@Override
	public void onMonthchange() {
		// A new adapter for each month resets the highlighted row to none and makes the row count
		// match the new month's length.
		mAdapter = new DataListAdapter(this, mCalendarData);
		mListView.setAdapter(mAdapter);
	}
}
