/*
 * Keeps the state that the app's screens share, almost all of it in static fields that the Home
 * screen, the service, the Bluetooth receiver and the sync set and read directly. onCreate records
 * the instance for getInstance and restores the last band address from the "save_data"
 * preferences. The loading methods show or hide the Home progress view and lock or unlock the
 * three Home buttons. They skip any of these views that have not been assigned, so they can run
 * before the Home screen has set them.
 */
package com.RalreVik.lib.tools;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.lib.classes.PedoMeter;

import java.util.ArrayList;

/**
 * The application: the state that the screens, the service and the band's replies share.
 */
public class YHApplication extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static YHApplication instance;

	/**
	 * Null until something assigns the bound service; YHBroadcastReceiver checks for null before
	 * it uses this.
	 */
	public YHService mService;
	public PedoMeter mPedoMeter = new PedoMeter();

	/** 21 disconnected, 20 connected, 10 ready (services found). */
	public static int mState = 21;
	public static boolean isBluetoothConnection = false;
	public static boolean isConn = false;
	public static boolean isDisconn = false;
	public static boolean isFirstConn = false;
	public static boolean isCloseBT = false;
	public static boolean isStart = false;
	public static boolean isSync = false;
	public static BluetoothDevice mDevice;
	public static String deviceAddrass = "";
	public static String yhDevice;
	public static ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();

	/** Unit and goal settings. */
	public static boolean isUSA = false;
	public static boolean istestType = false;
	public static boolean isSportSteps = false;
	public static boolean isSportDistance = false;
	public static boolean isSportCalories = false;
	public static String sportStep = "";
	public static String sportDistance = "";
	public static String sportCalories = "";
	public static String userHeight = "";
	public static String userWeight = "";
	public static String userSteps = "";
	public static String userAge = "";
	public static String userSex = "";

	/** The Home screen's views and figures. */
	public static Button connectBt;
	public static LinearLayout dataLayout;
	public static RelativeLayout dataGoaldLayout;
	public static int goaldData = 0;
	public static int cursorSteps = 0;

	/** Sync: the days still to fetch, and the day being fetched. */
	public static int saveDataTimes = 0;
	public static String dateStr = "";
	public static RelativeLayout homeProgressLayout;
	public static Button bt1, bt2, bt3;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Reads the "deviceAddrass" key through SaveDataBase; the value is an empty string when no
		// address has been saved yet.
		deviceAddrass = SaveDataBase.getSaveDate(this, "deviceAddrass", "");
	}

	public static YHApplication getInstance() {
		return instance;
	}

	/**
	 * Shows the sync progress and locks the Home buttons until closeLoadingProgress.
	 */
	public static void showLoadingProgress() {
		setLoading(true);
	}

	public static void closeLoadingProgress() {
		setLoading(false);
	}

	/**
	 * Shared by show and close so that the progress view and the clickable state of the buttons
	 * always change together.
	 */
	private static void setLoading(boolean loading) {
		if (homeProgressLayout != null) {
			homeProgressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
		// The three buttons are wrapped in an array so one null-checked loop covers each of them.
		for (Button bt : new Button[] { bt1, bt2, bt3 }) {
			if (bt != null) {
				bt.setClickable(!loading);
			}
		}
	}
}
