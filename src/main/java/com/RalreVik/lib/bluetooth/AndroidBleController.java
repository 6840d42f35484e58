/*
 * Drives one Bluetooth LE GATT link on Android for the YH service. Scanning forwards each
 * advertiser that is not in broadcast mode to YHService.mDeviceListHandler. A new connection
 * replaces the previous one, and writes send command bytes to a characteristic after turning on
 * notifications. A single BluetoothGatt in mGatt is shared by every method; connect replaces it,
 * while disconnect, starting a scan and connection errors close and clear it. Connection results
 * return through MyBluetoothGattCallback, which posts codes 1, 2, 3 and 21 to
 * YHService.mActivityHandler and passes each notified value to ResolveData.DecodeRecvData.
 */
package com.RalreVik.lib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.RalreVik.lib.tools.ResolveData;
import com.RalreVik.lib.tools.YHApplication;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class AndroidBleController extends BleController{
	private Handler mHandler;
	private BluetoothGatt mGatt;
	private BluetoothManager mBluetoothManager;
	/**
	 * Adapter used to start and stop LE scans; when the system has none, the constructor only logs
	 * it.
	 */
	private BluetoothAdapter mBtAdapter;
	private BluetoothGattCallback mGattCallBack;
	private Thread mCurrentTask;
	
	public AndroidBleController(YHService bleService){
		super(bleService);
		Log.d("=====", "AndroidBleController-------------->");
		mHandler = new Handler();
		// The field is still unset when the constructor runs, so the adapter is always looked up
		// here.
		if (mBtAdapter == null) {
			mBluetoothManager = (BluetoothManager) bleService.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = mBluetoothManager.getAdapter();
			if (mBtAdapter == null) { 
				Log.e("=====", "AndroidBleController BluetoothAdapter is null.");
			}
		}

	}
	

	/**
	 * Connect a device
	 * @param device
	 */
	@Override
	public void connect(BluetoothDevice device,boolean isAutoConnect) {
		System.out.println("正在连接=======================");
		//如果已经连接到设备,则直接关闭连接
		if(mGatt!=null){
			mGatt.close();
			mGatt=null;
		}
		
		YHApplication.isConn = true;
		mGattCallBack = new MyBluetoothGattCallback();
		// connectGatt returns at once; the result arrives later in onConnectionStateChange, which
		// also assigns mGatt again on success.
		mGatt = device.connectGatt(mBleService, isAutoConnect, mGattCallBack);
		
	}
	
	@Override
	public void autoconnect(int timeout) {
		
	}
	
	/**
	 * Disonnect a device
	 * @param device
	 */
	@Override
	public void disconnect(BluetoothDevice device) {
		// Acts on the current link whatever device is passed, and does nothing when no link is
		// open.
		if(mGatt!=null){
			mGatt.close();	 
		// mStatus 0 is the same value the callback sets on disconnect; 2 is set on connect.
		YHApplication.getInstance().mService.mStatus=0;
		mGatt=null;
		mGattCallBack=null;
		System.out.println("强制断开蓝牙");
		YHApplication.closeLoadingProgress();
		YHApplication.mDevice=null;
		}
	}
	
	@Override
	public void close() {
	}

	/**
	 * Scan Bluetooth
	 * @param enable
	 */
	@Override
	public void scan(final boolean enable) {
		// A start is skipped while isScaning is already true, and a stop while it is false, so
		// repeated calls don't restart or stop a scan twice; starting also drops any open link.
		if(enable&&!mBleService.isScaning){
			if(mGatt!=null){
				mGatt.close();
				mGatt=null;
				mBleService.mStatus=0;
			}
			mBtAdapter.startLeScan(mLeScanCallback);
			mBleService.isScaning = true;
		}else if(!enable&&mBleService.isScaning){
			mBtAdapter.stopLeScan(mLeScanCallback);
			mBleService.isScaning = false;
		}
	}

    private BluetoothAdapter.LeScanCallback mLeScanCallback = 
            new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			/**
			 * Devices advertising in broadcast mode are ignored.
			 */
            Log.d("=====", "onScanResult() - device="+device+", rssi="+rssi);
			String sDeviceName = device.getName();
			// Advertisers whose flags set neither discoverable bit are skipped, as decided by
			// checkIfBroadcastMode.
			if(checkIfBroadcastMode(scanRecord)) {
				Log.i("=====", "device ="+ device + " is in Brodacast mode, hence not displaying");
			}
			else {
				Bundle mBundle = new Bundle();
				// Each listed result goes to the device list as message 5, carrying the RSSI and
				// the device in its data.
				Message msg = Message.obtain(YHService.mDeviceListHandler, 5);
				mBundle.putInt("RSSI", rssi);
				mBundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
				msg.setData(mBundle);
				msg.sendToTarget();
			}
		}
	};
	
	/**
	 * Removes the device's bond
	 * @param tem
	 */
	@Override
	public void removeBond(BluetoothDevice tem) {
	}
	
	/**
	 * Judge whether the device is a BLE device
	 * @param tem
	 * @return
	 */
	@Override
	public boolean isBLEDevice(BluetoothDevice tem) {
		boolean result = false;
		
		return result;
			
	}
	

	/**
	 * 发现服务
	 */
	@Override
	public void discoverServices() {
		// Called from the connection callback once connected; its result arrives in
		// onServicesDiscovered.
		mGatt.discoverServices();
	}
	
	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		return null;
	
	}
	
	/**
	 * 监听打开通信
	 * @param uService
	 * @param uCharac
	 */
	@Override
	public void ableYHNotification(UUID uService,UUID uCharac) {

		Log.i("=====", "enableNotification ");
		
		// Looks up the fixed YH service and receive characteristic, turns on local notification,
		// then writes ENABLE_NOTIFICATION_VALUE to the CCC descriptor so the device starts
		// sending; a missing service or characteristic only logs.
		BluetoothGattService mainService = mGatt.getService(YHService.YH_SERVICE);
		if(mainService == null)
			Log.e("=====", "service not found!");
		else 
		{
			BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(YHService.YH_RECEIVE_UUID);
			if(mainCharac == null)
				Log.e("=====", "charateristic not found!");
			else if (mGatt.setCharacteristicNotification(mainCharac, true)) {
				BluetoothGattDescriptor clientConfig = mainCharac.getDescriptor(YHService.CCC);
				if (clientConfig != null) {
					clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if(mGatt!=null){
                        mGatt.writeDescriptor(clientConfig);
                    }
				}
			}
		}

	}
	@Override
	public void disableNotification(UUID uService,UUID uCharac, BluetoothDevice device) {
        Log.i("=====", "disableNotification ");
		
		// Mirrors the enable path with DISABLE_NOTIFICATION_VALUE, and returns at once when there
		// is no link.
		if(null == mGatt)
			return ;
        
        BluetoothGattService mainService = mGatt.getService(YHService.YH_SERVICE);
        if(mainService == null)
            Log.e("=====", "service not found!");
		else
		{
            BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(YHService.YH_RECEIVE_UUID);
            if(mainCharac == null)
                Log.e("=====", "charateristic not found!");
            else {

                if (mGatt.setCharacteristicNotification(mainCharac, false)) {
                    BluetoothGattDescriptor clientConfig = mainCharac.getDescriptor(YHService.CCC);
                    if (clientConfig != null) {
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        if(mGatt!=null){
                            mGatt.writeDescriptor(clientConfig);
                        }
                    }
                }
            }
		}
		
	}

	@Override
	public void readCharac(UUID uService, UUID uCharac) {
		// The read completes asynchronously in onCharacteristicRead.
		BluetoothGattService mainService = mGatt.getService(uService);
		if(mainService == null)
			Log.e("=====", "service not found!");
		else 
		{
			BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(uCharac);
			if(mainCharac == null)
				Log.e("=====", "charateristic not found!");
			else 
				mGatt.readCharacteristic(mainCharac);
		}
	}

	@Override
	public void writeSomedayData(UUID uService, UUID uCharac,
			BluetoothDevice device, byte index, byte day) {
		byte[] value;
		if(mGatt!=null){
		
		BluetoothGattService mHRP = mGatt.getService(uService);	
		if(mHRP==null){
			Log.e("====", "HRP service not found!");
		}else{
			//获取特征
			BluetoothGattCharacteristic mHRCPcharac = mHRP.getCharacteristic(uCharac);
			if(mHRCPcharac==null){
				Log.e("====", "HEART RATE Copntrol Point charateristic not found!");
			}else{
				
				Log.v("======","writeSomedayData");
				
				// Index 7, 8 or 67 builds the payload with TransmitData.readSomedayData; any other
				// index, for example 5, leaves these 16 zero bytes, which are still written.
				value = new byte[16];
				switch (index) {
				case 7:
					
					//构建发送数据
					value = TransmitData.readSomedayData(index, day);
					break;
				case 8:
					
					//构建发送数据
					value = TransmitData.readSomedayData(index, day);
					break;
				case 67:

					//构建发送数据
					value = TransmitData.readSomedayData(index, day);
                    break;
				default:
					break;
				}
				// Notification is enabled before each write, and the 500 ms pause blocks the
				// calling thread between the descriptor write and the characteristic write, since
				// Android runs one GATT operation at a time.
				ableYHNotification(uService,uCharac);
				mHRCPcharac.setValue(value);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//发送数据
				if(mGatt!=null){
				mGatt.writeCharacteristic(mHRCPcharac);
				}
			
				
				
			}
			
		}
		}
		
	}

	@Override
	public void writeDataToPedometer(UUID uService, UUID uCharac, int type) {

		byte[] value;
		if(mGatt!=null){
		BluetoothGattService mHRP = mGatt.getService(uService);	
		if(mHRP==null){
			mHRP = mGatt.getService(uService);
			Log.e("====", "HRP service not found!");
		}
		if(mHRP==null){
			Log.e("====", "HRP service not found!");
		}else{
			//获取特征
			BluetoothGattCharacteristic mCharac = mHRP.getCharacteristic(uCharac);
			if(mCharac==null){
				Log.e("====", "HEART RATE Copntrol Point charateristic not found!");
			}else{
				//构建发送数据
				value = TransmitData.sendData(type);
				ableYHNotification(uService,uCharac);
				mCharac.setValue(value);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//发送数据
				if(mGatt!=null){
					mGatt.writeCharacteristic(mCharac);
				}
			}
		}
	}
	}
	@Override
	public void writeDataToPedometer(UUID uService, UUID uCharac, byte[] b) {
		
		// b must hold at least one byte, because b[0] is read here for logging before any GATT
		// work.
		System.out.println("发送数据...b[0]="+b[0]);
		 
		if(mGatt!=null){
			BluetoothGattService mHRP = mGatt.getService(uService);	
			if(mHRP==null){
				Log.e("====", "HRP service not found!");
			}else{
				//获取特征
				BluetoothGattCharacteristic mCharac = mHRP.getCharacteristic(uCharac);
				if(mCharac==null){
					Log.e("====", "HEART RATE Copntrol Point charateristic not found!");
				}else{
					//构建发送数据
					ableYHNotification(uService,uCharac);
					mCharac.setValue(b);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//发送数据
					if(mGatt!=null){
						mGatt.writeCharacteristic(mCharac);
					}
				}
			}
		}
		
	}
	

	/**
	 * GATT callback for the connected device
	 *
	 */
	private class MyBluetoothGattCallback extends BluetoothGattCallback {
		@Override
	    public void onConnectionStateChange(BluetoothGatt gatt, int status,
	            int newState) {
			System.out.println("status="+status+"============================");
			// Connect is handled only on a successful status, a disconnect on any status but the
			// two error statuses below, which are handled separately.
			if (status == BluetoothGatt.GATT_SUCCESS || (newState == BluetoothProfile.STATE_DISCONNECTED && status != BluetoothGatt.GATT_FAILURE && status != 133)) {
				// mStatus 2 marks the link as connected, and mGatt is taken from the gatt passed
				// to the callback.
				if (newState == BluetoothProfile.STATE_CONNECTED) { 
					
					mBleService.mStatus= 2;
				    mGatt = gatt;
				    
			        discoverServices();
				  
			        YHApplication.isBluetoothConnection = true;
			        YHApplication.isDisconn = false;
			        Bundle mBundle = new Bundle();
			        // Message 1 reports the connected device's address to the activity handler.
			        Message msg = Message.obtain(YHService.mActivityHandler, 1);
			        mBundle.putString(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice().getAddress());
					msg.setData(mBundle);
					msg.sendToTarget();
					
					
					// With isFirstConn set, the new link is closed right after message 1 is
					// posted.
					if(YHApplication.isFirstConn){
					if(mGatt!=null){
			        mGatt.close();
  					mGatt.disconnect();
			        mGatt = null; 
					}
					mGattCallBack = null; }

				}
	            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					System.out.println("蓝牙连接失败=======================================");
	            	// A disconnect resets mStatus to 0, drops the link and posts message 2.
	            	mBleService.mStatus = 0;
	            	mDevice = null;
	            	if(mGatt!=null){
					mGatt.close();
					mGatt = null;
	            	}
					mGattCallBack = null; 
					
					YHApplication.isBluetoothConnection = false;
						Message msg = Message.obtain(YHService.mActivityHandler, 2);
					 	msg.sendToTarget(); 
					
				}
			}
			// GATT_FAILURE and status 133 skip the block above. Instead the system adapter is
			// turned off, the callback thread sleeps for 2 s, and the adapter is turned back on.
			// isFirstConn is then cleared, the link is dropped and message 21 is posted.
			if(status == BluetoothGatt.GATT_FAILURE || status == 133){
				System.out.println("status == 257 || status == 133===========");

				BluetoothAdapter mBtAdapter;                   
				
				mBtAdapter     = BluetoothAdapter.getDefaultAdapter();
				System.out.println("关闭系统蓝牙");
				mBtAdapter.disable();
				YHApplication.isCloseBT =true;
				YHApplication.isFirstConn =false;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("开启系统蓝牙");
				mBtAdapter.enable();
				
				mDevice = null;
				if(mGatt!=null){
				mGatt.close();
				mGatt = null;
				}
				mGattCallBack = null;
				YHApplication.isBluetoothConnection = false;
				Message msg = Message.obtain(YHService.mActivityHandler, 21);
			 	msg.sendToTarget(); 
			}
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt,int status) {
			System.out.println("onServicesDiscovered:status="+status+"==============");
			// Message 3 is posted whatever status the discovery reports.
			Message msg = Message.obtain(YHService.mActivityHandler, 3);
			msg.sendToTarget();
         
			DummyReadForSecLevelCheck(gatt.getDevice());
					}   
		private void DummyReadForSecLevelCheck(BluetoothDevice device) {
		 }
		 
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.i("====" ,"onCharacteristicChanged");
			// Each notified value is passed to ResolveData.DecodeRecvData on the callback's
			// thread.
			ResolveData.DecodeRecvData(characteristic.getValue());
			Log.i("====" ,"onCharacteristicChanged22222");
		}
	
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		}
		@Override
	    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}
		@Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		}
	
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
		}
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		rssi=rssi-1;			
		}
	}
     
}
