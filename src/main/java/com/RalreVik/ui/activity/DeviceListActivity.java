/*
 * Lists the bands found by a BLE scan and returns the one the user picks. It uses the service
 * stored in YHApplication, so that service must already be set before this screen opens. onCreate
 * registers mHandler as YHService.mDeviceListHandler and starts the scan. Each message 5 carries a
 * device and its RSSI: the first one seen for an address adds a row, and later ones only update
 * the RSSI shown. Tapping a row or cancelling stops the scan first. A tap sets RESULT_OK with the
 * address; cancelling finishes without setting a result.
 */
package com.RalreVik.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RalreVik.R;
import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.lib.tools.YHApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scans for bands and lists each found one once, with its name, address and RSSI. A tap returns
 * the band's address in BluetoothDevice.EXTRA_DEVICE.
 */
public class DeviceListActivity extends Activity {

	/**
	 * Backs the adapter, holding devices in the order they were first seen.
	 */
	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	/**
	 * Maps each address to its latest RSSI; its keys also mark which addresses are already listed.
	 */
	private HashMap<String, Integer> mRssi = new HashMap<String, Integer>();
	private ArrayAdapter<BluetoothDevice> mAdapter;
	private YHService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		mService = YHApplication.getInstance().mService;

		mAdapter = new ArrayAdapter<BluetoothDevice>(this, R.layout.device_element, mDevices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(DeviceListActivity.this, R.layout.device_element, null);
				}
				BluetoothDevice device = mDevices.get(position);
				((TextView) convertView.findViewById(R.id.name)).setText(device.getName());
				((TextView) convertView.findViewById(R.id.address)).setText(device.getAddress());
				((TextView) convertView.findViewById(R.id.rssi)).setText(mRssi.get(device.getAddress()) + " dBm");
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.new_devices);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan is stopped before the result is returned, so it does not go on running
				// after the screen closes.
				mService.mBleController.scan(false);
				Intent intent = new Intent();
				// Only the address string goes under EXTRA_DEVICE, not the BluetoothDevice object.
				intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevices.get(position).getAddress());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mService.mBleController.scan(false);
				finish();
			}
		});

		// The scan reports each advertisement as message 5.
		YHService.mDeviceListHandler = mHandler;
		// mHandler is a field initialiser and already exists here, and it is registered on the
		// line before, so results from the very start of the scan reach it.
		mService.mBleController.scan(true);
	}

	/**
	 * Built without a Looper, so it handles messages on the thread that creates the activity,
	 * which is where the list and adapter are updated.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				BluetoothDevice device = msg.getData().getParcelable(BluetoothDevice.EXTRA_DEVICE);
				// A band seen at -60 and then at -55 appears once in the list and shows -55.
				if (!mRssi.containsKey(device.getAddress())) {
					mDevices.add(device);
				}
				mRssi.put(device.getAddress(), msg.getData().getInt("RSSI"));
				// Redraws the rows so that getView picks up new devices and changed RSSI values.
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
