/*
 * Builds the sleep ring as a RoundView with the grey track and a blue arc at the quality percent.
 * It also fills the two labels of the given data layout with the sleep time as hours and minutes
 * and the quality as a percent.
 */
package com.RalreVik.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalreVik.R;

/**
 * The sleep ring at the quality percent; it writes the sleep time and quality into dataLayout.
 */
public class SleepRoundGoalView extends RoundView {

	/**
	 * sleepTime is in minutes and is shown as h:mm, so 65 becomes 1:05. The same percent sets both
	 * the arc and the quality label.
	 */
	public SleepRoundGoalView(Context context, AttributeSet attrs, LinearLayout dataLayout, int percent,
			int sleepTime, int bestSleepTime) {
		super(context, attrs);
		isTrack = true;
		mPercent = percent;
		mColor = getResources().getColor(R.color.blue_back);
		((TextView) dataLayout.findViewById(R.id.sleep_accom_text)).setText(getResources().getString(
				R.string.sleep_title_time) + " " + String.format("%d:%02d", sleepTime / 60, sleepTime % 60));
		((TextView) dataLayout.findViewById(R.id.sleep_accom_text2)).setText(getResources().getString(
				R.string.sleep_title_quality) + " " + percent + "%");
	}
}
