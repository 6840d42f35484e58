package com.RalreVik.lib.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.UUID;

/**
 * Holds the BLE controller for the screens that bind it, and the handlers that its replies reach.
 */
public class YHService extends Service {

	/** The band's service, the characteristic the app writes and the one the band notifies on. */
	public static final UUID YH_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID YH_SEND_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID YH_RECEIVE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/** Client characteristic configuration descriptor. */
	public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static Handler mActivityHandler;
	public static Handler mDeviceListHandler;

	public BleController mBleController;
	/** 2 connected, 0 not. */
	public int mStatus = 0;
	public boolean isScaning = false;

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public YHService getService() {
			return YHService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBleController = new AndroidBleController(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setActivityHandler(Handler handler) {
		mActivityHandler = handler;
	}
}
