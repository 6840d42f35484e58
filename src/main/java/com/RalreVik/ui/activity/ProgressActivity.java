package com.RalreVik.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.RalreVik.R;
import com.RalreVik.lib.classes.PedoMeter;
import com.RalreVik.lib.tools.SaveDataBase;
import com.RalreVik.ui.view.CharSleepView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Progress screen: one measure, chosen in the radio group, over the last week, this month or this
 * year, one bar per day (zero when none is stored).
 */
public class ProgressActivity extends Activity implements OnClickListener, RadioGroup.OnCheckedChangeListener {
	public static final int WEEK = 0;
	public static final int MONTH = 1;
	public static final int YEAR = 2;

	private int mSpan = WEEK;
	private int mMeasure = R.id.steps;
	private LinearLayout mCharLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_page);
		findViewById(R.id.week_ib).setOnClickListener(this);
		findViewById(R.id.month_ib).setOnClickListener(this);
		findViewById(R.id.year_ib).setOnClickListener(this);
		((RadioGroup) findViewById(R.id.progerss_radiogroup)).setOnCheckedChangeListener(this);
		mCharLayout = (LinearLayout) findViewById(R.id.show_progress_data_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.week_ib:
			mSpan = WEEK;
			break;
		case R.id.month_ib:
			mSpan = MONTH;
			break;
		default:
			mSpan = YEAR;
			break;
		}
		showProgress();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mMeasure = checkedId;
		showProgress();
	}

	private void showProgress() {
		ArrayList<int[]> days = getSpanDays(mSpan, Calendar.getInstance());
		int[] data = new int[days.size()];
		for (int i = 0; i < data.length; i++) {
			PedoMeter pedoMeter = SaveDataBase.getPedometerInfo(this, days.get(i)[0], days.get(i)[1], days.get(i)[2]);
			// A day without a record is a zero bar, so each bar stays on its day.
			data[i] = pedoMeter == null ? 0 : getValue(pedoMeter);
		}
		CharSleepView chart = new CharSleepView(this);
		chart.setData(data);
		mCharLayout.removeAllViews();
		mCharLayout.addView(chart.getView());
		int[] first = days.get(0);
		int[] last = days.get(days.size() - 1);
		((TextView) findViewById(R.id.year_month_day_star)).setText(String.format("%d-%02d-%02d", first[0], first[1], first[2]));
		((TextView) findViewById(R.id.year_month_day_end)).setText(String.format("%d-%02d-%02d", last[0], last[1], last[2]));
	}

	private int getValue(PedoMeter pedoMeter) {
		switch (mMeasure) {
		case R.id.time:
			return pedoMeter.activityTime;
		case R.id.distance:
			return pedoMeter.distance;
		case R.id.calories:
			return pedoMeter.calories;
		case R.id.sleep:
			return pedoMeter.sleepTime;
		case R.id.goal:
			return pedoMeter.dailyGoal;
		default:
			return pedoMeter.steps;
		}
	}

	/**
	 * The days of a span up to today, oldest first, as {year, month, day}: the last seven days, the
	 * days of this month, or the days of this year.
	 */
	public static ArrayList<int[]> getSpanDays(int span, Calendar today) {
		Calendar day = (Calendar) today.clone();
		if (span == WEEK) {
			day.add(Calendar.DAY_OF_MONTH, -6);
		} else if (span == MONTH) {
			day.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			day.set(Calendar.DAY_OF_YEAR, 1);
		}
		ArrayList<int[]> days = new ArrayList<int[]>();
		while (!day.after(today)) {
			days.add(new int[] { day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH) });
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}
}
