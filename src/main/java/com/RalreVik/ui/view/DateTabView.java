package com.RalreVik.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalreVik.R;
import com.RalreVik.ui.calendar.CalendarData;

/**
 * The month bar: previous, the month shown as "yyyy-MM", next. It moves calendarData, which tells
 * its listener. Type 0, the only one used, is this two-button bar.
 */
public class DateTabView extends LinearLayout implements View.OnClickListener {

	private CalendarData mCalendarData;
	private TextView mMonthText;

	public DateTabView(Context context, CalendarData calendarData, int type) {
		super(context);
		mCalendarData = calendarData;
		inflate(context, R.layout.year_month_type_item, this);
		findViewById(R.id.reduce_bt).setOnClickListener(this);
		findViewById(R.id.add_bt).setOnClickListener(this);
		mMonthText = (TextView) findViewById(R.id.year_and_month_tv);
		showMonth();
	}

	@Override
	public void onClick(View v) {
		mCalendarData.changeMonth(v.getId() == R.id.add_bt ? 1 : -1);
		showMonth();
	}

	private void showMonth() {
		mMonthText.setText(String.format("%d-%02d", mCalendarData.getCurrentYear(), mCalendarData.getCurrentMonth()));
	}
}
