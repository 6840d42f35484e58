/*
 * Hosts the bottom tab bar as an activity group, with each of the five tabs running its own child
 * activity. On creation it starts and binds the Bluetooth service, then copies saved goal, unit
 * and device settings from shared preferences into static fields of YHApplication and of this
 * class. When the binding completes, the service instance is stored on the application object and
 * given this activity's handler. The back key either opens the home screen or asks before
 * finishing, depending on YHApplication.mState. Destroying the activity unbinds and stops the
 * service.
 */
package com.RalreVik.ui.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.RalreVik.R;
import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.lib.tools.YHHandler;
import com.RalreVik.ui.view.YHTabItemView;

/**
 * 底部Tabbar的容器，设置各Tab按钮所包含的信息，恢复持久化的设置，并绑定和释放蓝牙服务
 * 
 */
public class BaseViewActivity extends ActivityGroup implements
		TabHost.OnTabChangeListener {
	private static final String TAG = "BaseViewActivity";
	private YHService mService = null;
	private YHHandler mHandler = null;

	// 底部标签
	private static final String TAB_HOME = "home";
	private static final String TAB_SLEEP = "sleep";
	private static final String TAB_ACTIVITY = "activity";
	private static final String TAB_PROGRESS = "progress";
	private static final String TAB_ALARM = "alarm";

	// 标签控件
	private TabHost mTabHost;

	/**
	 * Set on each creation from the stored device_timeType flag; true only when that value is
	 * exactly "true".
	 */
	public static boolean isBaseView = false;

	/**
	 * Name saved under bluetooth_device in bluetooth_info, or an empty string when nothing is
	 * stored.
	 */
	public static String bluetoothName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_tab_base);

		initTab();
	}

	/**
	 * 初始化标签
	 */
	private void initTab() {
		// 绑定一个服务
		Intent bindIntent = new Intent(BaseViewActivity.this, YHService.class);
		// The service is started as well as bound, so it keeps running after unbinding until the
		// stopService call in onDestroy.
		getApplicationContext().startService(bindIntent);
		getApplicationContext().bindService(bindIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		// The connection callback arrives later on the main thread, so mHandler is already set
		// when onServiceConnected passes it to the service.
		mHandler = new YHHandler(BaseViewActivity.this);

		// 从持久化操作中恢复运动目标数据
		SharedPreferences userInfo2 = getSharedPreferences(
				"USERS_INFO", Context.MODE_PRIVATE);
		String str_sport_type_calories = userInfo2.getString(
				"sport_type_Calories", "");
		String str_sport_type_distance = userInfo2.getString(
				"sport_type_Distance", "");
		String str_sport_type_steps = userInfo2
				.getString("sport_type_Steps", "");
		String str_sport_step = userInfo2.getString("sport_step", "");
		String str_sport_distance = userInfo2.getString("sport_distance", "");
		String str_sport_calories = userInfo2.getString("sport_calories", "");

		// Goals are kept as strings; a key that was never saved yields an empty string here.
		YHApplication.sportStep = str_sport_step;
		YHApplication.sportDistance = str_sport_distance;
		YHApplication.sportCalories = str_sport_calories;

		// Each flag is true only for the exact string "true"; a missing key gives "" and so false.
		if ("true".equals(str_sport_type_calories)) { // 根据用户选择的目标类型，赋值变量使用
			YHApplication.isSportCalories = true;
		} else {
			YHApplication.isSportCalories = false;
		}
		if ("true".equals(str_sport_type_distance)) {
			YHApplication.isSportDistance = true;
		} else {
			YHApplication.isSportDistance = false;
		}
		if ("true".equals(str_sport_type_steps)) {
			YHApplication.isSportSteps = true;
		} else {
			YHApplication.isSportSteps = false;
		}

		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// TabHost needs this activity manager before addTab can take Intent-based content.
		mTabHost.setup(this.getLocalActivityManager()); // 给TabHost设置“子Activty管理器”

		// The order of these calls sets the tab indices, so index 0 passed to setCurrentTab below
		// is the home tab.
		addTabSpec(TAB_HOME, HomePageActivity.class,
				R.drawable.bar_home_selected, R.string.base_home);
		addTabSpec(TAB_SLEEP, SleepActivity.class,
				R.drawable.bar_sleep_selected, R.string.base_sleep);
		addTabSpec(TAB_ACTIVITY, ActivityActivity.class,
				R.drawable.bar_activity_selected, R.string.base_activity);
		addTabSpec(TAB_PROGRESS, ProgressActivity.class,
				R.drawable.bar_progress_selected, R.string.base_progress);
		addTabSpec(TAB_ALARM, SettingActivity.class,
				R.drawable.bar_alarm_selected, R.string.base_alarm);

		mTabHost.setCurrentTab(0);

		mTabHost.setOnTabChangedListener(this);

		// 从持久化操作中恢复数据 当前使用的单位制是公制还是英制
		SharedPreferences userInfo3 = getSharedPreferences(
				"USERS_INFO", Context.MODE_PRIVATE);
		String device_timeType = userInfo3.getString("device_timeType", "");
		// One stored value drives three flags: "true" sets isUSA, istestType and isBaseView;
		// anything else, including a missing key, clears all three.
		if ("true".equals(device_timeType)) {
			YHApplication.isUSA = true;
			YHApplication.istestType = true;
			isBaseView = true;
		} else {
			YHApplication.isUSA = false;
			YHApplication.istestType = false;
			isBaseView = false;
		}

		SharedPreferences bluetoothInfo = getSharedPreferences(
				"bluetooth_info", Context.MODE_PRIVATE);
		bluetoothName = bluetoothInfo
				.getString("bluetooth_device", "");
	}

	/**
	 * 通过Intent实现界面的转换
	 */
	private void addTabSpec(String tag, Class<?> cls, int indicatorIconResId,
			int indicatorLabelResId) {
		final TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
		// The Intent makes the tab host run cls as a child activity inside this group.
		spec.setContent(new Intent(this, cls));
		YHTabItemView indicator = new YHTabItemView(this,
				indicatorIconResId, indicatorLabelResId);
		spec.setIndicator(indicator);
		mTabHost.addTab(spec);
	}

	/**
	 * 对查询返回键进行监听
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key-up events pass straight through. Only other actions of the back key reach the branch
		// below, which takes them.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			return super.dispatchKeyEvent(event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 蓝牙状态为10时直接回到桌面，否则询问是否退出
			if (YHApplication.mState == 10) {
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
			} else {
				new AlertDialog.Builder(BaseViewActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.popup_title)
						.setMessage(R.string.popup_message)
						.setPositiveButton(R.string.popup_yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int i) {
										// Finishing here leads to onDestroy, which unbinds and
										// stops the service.
										BaseViewActivity.this.finish();
										YHApplication.dataGoaldLayout
												.removeAllViews();
									}
								}).setNegativeButton(R.string.popup_no, null)
						.show();
			}
			// Handled here, so the default back handling does not close the screen as well.
			return true;
		}
		// Keys other than back, on non-up actions, get default handling.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 解绑并停止服务
		getApplicationContext().unbindService(mServiceConnection);
		// Unbinding alone would not end a service that was also started, so it is stopped
		// explicitly.
		getApplicationContext().stopService(
				new Intent(BaseViewActivity.this, YHService.class));

	}

	/**
	 * 定义蓝牙服务的连接服务
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			// The binder is cast to YHService.LocalBinder, and getService on it gives the service
			// object that is shared through the application instance.
			mService = ((YHService.LocalBinder) rawBinder).getService();
			Log.v(TAG, "onServiceConnected mService= " + mService);
			YHApplication.getInstance().mService = mService;
			// From here on the service can post messages to this activity through mHandler.
			mService.setActivityHandler(mHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	/**
	 * 定义在恢复的时候的操作
	 */

	@Override
	protected void onResume() {
		super.onResume();
		// 如果在连接过程中，连接中断了，则需要将文本重新显示为未连接
		if (SettingActivity.isReturnBase) {
			// The text is reset and isReturnBase cleared only when mState is 20; in any other
			// state the flag stays set and is checked again on the next resume.
			if (YHApplication.mState == 20) {
				YHApplication.connectBt.setText(getResources().getString(
						R.string.bluetooth_disconnected));
				SettingActivity.isReturnBase = false;
			}
		}
	}

	/**
	 * 设置标签的时候的事件
	 */
	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
