/*
 * Sleep screen for a chosen day. A month tab and a day list select the date, and the stored
 * PedoMeter record for that date is loaded. Its 96-slot sleep array is drawn by CharSleepView, and
 * a SleepRoundGoalView shows best sleep as a percentage of total sleep. This activity reads
 * CharSleepView's static currentSleepTime and currentBestSleepTime right after calling setData.
 * Month changes rebuild the list adapter, and onResume recreates the chart and reloads today's
 * data.
 */
package com.RalreVik.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.RalreVik.R;
import com.RalreVik.lib.classes.PedoMeter;
import com.RalreVik.lib.tools.SaveDataBase;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.ui.adapter.DataListAdapter;
import com.RalreVik.ui.calendar.CalendarData;
import com.RalreVik.ui.calendar.CalendarUtil;
import com.RalreVik.ui.view.CharSleepView;
import com.RalreVik.ui.view.DateTabView;
import com.RalreVik.ui.view.RoundView;
import com.RalreVik.ui.view.SleepRoundGoalView;

import java.util.ArrayList;

public class SleepActivity extends Activity implements CalendarData.OnMonthChangeListener {
	protected static final String TAG = "SleepActivity";
	private DataListAdapter mAdapter;
	private ListView mListView;
	private CalendarData mCalendarData;
	private RelativeLayout sleepRoundLayout;
	private LinearLayout sleepCharLayout;
	private LinearLayout sleepDataLayout;
	private LinearLayout sleepYearAndMonth;
		private int dayGoald ; 
	private CharSleepView charView;
	private RoundView mRoundView;
	private PedoMeter mPedometer;
	private PedoMeter apPedometer;
	private CharSleepView mChar;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_page);
		initView();
	}

	/**
	 * The chart view and calendar are created before getDefaultData, which draws into the layouts.
	 * The list adapter is built afterwards from the same CalendarData.
	 */
	private void initView() {

		mPedometer = new PedoMeter();
		apPedometer = new PedoMeter();
		mChar = new CharSleepView(this);
		sleepCharLayout = (LinearLayout) findViewById(R.id.sleep_char_layout);
		sleepRoundLayout = (RelativeLayout) findViewById(R.id.sleep_round_layout);
		sleepDataLayout = (LinearLayout) findViewById(R.id.sleep_data_layout);
		sleepYearAndMonth = (LinearLayout) findViewById(R.id.year_month_tab);
		mCalendarData = new CalendarData();
		// DateTabView shares mCalendarData, and this activity listens for its month changes.
		sleepYearAndMonth.addView(new DateTabView(this, mCalendarData,0));
		getDefaultData();
		mCalendarData.setOnMonthChangeListener(this);
		mListView = (ListView) findViewById(R.id.data_list);
		mAdapter = new DataListAdapter(this, mCalendarData);
		mListView.setAdapter(mAdapter);

		mAdapter.notifyDataSetChanged();
		onClickItem();
	}

	public void onClickItem() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v(TAG,"position:" + position); //第几天
				// position is zero-based, so the day is position + 1. Year and month come from the
				// calendar's current strings, parsed with Integer.valueOf.
				mAdapter.setPosition(position);
				mAdapter.notifyDataSetChanged();
				//第二个参数为年   第三个参数为月   第四个参数为几号
				mPedometer = SaveDataBase.getPedometerInfo(SleepActivity.this,
						Integer.valueOf(mCalendarData.getCurrentYear()),
						Integer.valueOf(mCalendarData.getCurrentMonth()),
						position + 1);
				// A missing record is replaced by an empty one with 96 zeroed slots, so the chart
				// still draws.
				if (mPedometer == null) {
					mPedometer = new PedoMeter();
					mPedometer.slept = new int[96];
				}
				Log.v("=====", mPedometer.month + "    " + mPedometer.day);
				ArrayList<String> arrayList = CalendarUtil.getTheDayAfter(
						Integer.valueOf(mCalendarData.getCurrentYear()),
						Integer.valueOf(mCalendarData.getCurrentMonth()),
							position + 1);
				
				sleepCharLayout.removeAllViews();
				sleepCharLayout.removeView(mChar.getView());
				mChar.setData(mPedometer.slept);
				sleepCharLayout.addView(mChar.getView());
				sleepCharLayout.invalidate();
				// Truncated percentage of best to total sleep: 300 over 400 gives 75. When both
				// are zero the division yields NaN, which casts to 0. A nonzero best with a zero
				// total gives infinity, which casts to Integer.MAX_VALUE.
				double daygoal = (double)CharSleepView.currentBestSleepTime / CharSleepView.currentSleepTime;
				daygoal *= 100;
				int dayGoald = (int)daygoal;
				Log.v("=====", "CharSleepView  =   "+dayGoald);
				if(CharSleepView.currentBestSleepTime == 0 && CharSleepView.currentSleepTime == 0){
					dayGoald = 0;
				}
				// The previous ring is removed before a new one is built from the latest static
				// values.
				sleepRoundLayout.removeView(mRoundView);
				sleepRoundLayout.removeView(view);
				sleepRoundLayout.removeView(view);
				mRoundView = new SleepRoundGoalView(SleepActivity.this,null, sleepDataLayout, 
						dayGoald, CharSleepView.currentSleepTime, CharSleepView.currentBestSleepTime);
				sleepRoundLayout.addView(mRoundView);
			}
		});
	}

	/**
	 * Loads today's record, using a yyyy-MM-dd date split into year, month and day, then draws the
	 * chart and ring as the item click does. The chart is added without clearing the layout, so
	 * callers clear it first.
	 */
	public void getDefaultData() {
		int[] nowDate = CalendarUtil.splitNowTime(CalendarUtil
				.getNowTime("yyyy-MM-dd"));
		mPedometer = SaveDataBase.getPedometerInfo(this, nowDate[0],
				nowDate[1], nowDate[2]);
		if (mPedometer == null) {
			mPedometer = new PedoMeter();
			mPedometer.slept = new int[96];
		}
		ArrayList<String> arrayList = CalendarUtil.getTheDayAfter(nowDate[0], nowDate[1],
				nowDate[2]);
		mChar.setData(mPedometer.slept);
		sleepCharLayout.addView(mChar.getView());
		int dayGoald = (int)((double)CharSleepView.currentBestSleepTime / CharSleepView.currentSleepTime * 100);
		
		if(CharSleepView.currentBestSleepTime == 0 && CharSleepView.currentSleepTime == 0){
			dayGoald = 0;
		}
		sleepRoundLayout.removeView(mRoundView);
		mRoundView = new SleepRoundGoalView(this, null,sleepDataLayout, dayGoald,
				CharSleepView.currentSleepTime, CharSleepView.currentBestSleepTime);
		sleepRoundLayout.addView(mRoundView);
	}

	@Override
	public void onMonthchange() {
		// A new adapter is built for the new month instead of refreshing the old one.
		mAdapter = new DataListAdapter(this, mCalendarData);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both branches do the same thing: clear the chart layout, create a new CharSleepView and
		// redraw today.
		if (YHApplication.isUSA) {
			if(mChar != null){
				sleepCharLayout.removeAllViews();
			}
			mChar = new CharSleepView(this);
			getDefaultData();
		} else {
			if(mChar != null){
				sleepCharLayout.removeAllViews();
			}
			mChar = new CharSleepView(this); 
			getDefaultData();
		}
	}

}
