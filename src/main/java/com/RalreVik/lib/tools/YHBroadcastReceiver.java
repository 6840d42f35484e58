package com.RalreVik.lib.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.RalreVik.R;

/**
 * Listens to the Bluetooth adapter: when it turns off, the link is marked down as a disconnect
 * marks it.
 */
public class YHBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
				&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
			YHApplication.mState = 21;
			YHApplication.isBluetoothConnection = false;
			YHApplication.mDevice = null;
			if (YHApplication.getInstance().mService != null) {
				YHApplication.getInstance().mService.mStatus = 0;
			}
			if (YHApplication.connectBt != null) {
				YHApplication.connectBt.setText(context.getResources().getString(R.string.connected));
			}
		}
	}
}
