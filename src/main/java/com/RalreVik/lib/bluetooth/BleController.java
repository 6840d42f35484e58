/*
 * Abstract base for a BLE controller bound to a YHService. It declares the connect, scan,
 * notification, read and write operations that a platform subclass carries out, and holds the
 * state they share, such as the service, the current device and a settings Handler. It also
 * provides helpers that render bytes as hex, read the flags field of an advertising record and
 * broadcast an Intent through the service.
 */
package com.RalreVik.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BleController {
	protected int mQuantity;
	protected int mChecksum;
	protected boolean isForceDisconnect = false;
	protected YHService mBleService;
	protected BluetoothDevice mDevice;
	protected boolean mIsAutoConnect;
	protected ArrayList<BluetoothDevice> mDevices;
	protected Handler mHandlerSetting;
	protected ArrayList<Byte> mCache;
	public static final int ADV_DATA_FLAG = 0x01;
	public static final int FIRST_BITMASK = 0x01;
	public static final int LIMITED_AND_GENERAL_DISC_MASK = 0x03;

	public BleController(YHService bleService){
		mBleService = bleService;
	}
	
	/**
	 * the method is used to obtain how many devices were connected to the phone
	 * @return
	 */
	public int getQuantity(){
		return mQuantity;
	}
	
	public void setHandlerSetting(Handler h){ 
		mHandlerSetting = h;
	}
	
	/**
	 * Connect a device
	 * @param device
	 */
	public abstract void connect(BluetoothDevice device,boolean isAutoConnect);
	
	/**
	 * Disonnect a device
	 * @param device
	 */		
	public abstract void disconnect(BluetoothDevice device);
		
	/**
	 * Close the BlueTooth 
	 */
	public abstract void close();

	/**
	 * Scan Bluetooth
	 * @param enable
	 */
	public abstract void scan(final boolean enable);

	
	/**
	 * Removes the device's bond
	 * @param tem
	 */
	public abstract void removeBond(BluetoothDevice tem);
	
	/**
	 * Judge whether the device is a BLE device
	 * @param tem
	 * @return
	 */
	public abstract boolean isBLEDevice(BluetoothDevice tem);
	
	
	/**
	 * 发现服务
	 */
	public abstract void discoverServices();

	
	public abstract void autoconnect(int timeout);
	
	
	
	public abstract List<BluetoothDevice> getConnectedDevices();
	
	/**
	 * 打开通信
	 * @param uService
	 * @param uCharac
	 */
	public abstract void ableYHNotification(UUID uService, UUID uCharac);

	
	public abstract void disableNotification(UUID uService, UUID uCharac, BluetoothDevice device);

	
	public abstract void readCharac(UUID uService, UUID uCharac);

	
	public abstract void writeDataToPedometer(UUID uService, UUID uCharac, int type);

	public abstract void writeDataToPedometer(UUID uService, UUID uCharac, byte[] b);
	
	public abstract void writeSomedayData(UUID uService, UUID uCharac, BluetoothDevice device, byte index, byte day);

    /**
     * Gives two lowercase hex digits per byte, so {0x0A, 0xFF} yields "0aff"; a null or empty
     * array returns null.
     */
    protected String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
	
	/**
	 * Returns true when the advertising flags have neither the limited nor the
	 * general discoverable bit set.
	 */
	public boolean checkIfBroadcastMode(byte[] scanRecord) {
		int dataSection;
		int sectionLength;
		int sectionId;
		boolean returnValue = false;
        int fieldIndex = 0;
        // Walks length-prefixed sections; the bound leaves room for a length byte, an id byte and
        // one data byte.
        while (fieldIndex < (scanRecord.length - 2)) {
            // Masked so that lengths from 128 to 255 stay positive; a zero length ends the record.
            sectionLength = scanRecord[fieldIndex++] & 0xff;
            if (sectionLength == 0)
                break;
            sectionId     = scanRecord[fieldIndex++];
            
            switch (sectionId) {
            case ADV_DATA_FLAG:
            {
            	if (sectionLength >= 2) {
            		// For flags 0x06, 0x06 & 0x03 is 2, so the device is discoverable and the
            		// result is false; for 0x04 the masked value is 0, so the result is true.
            		dataSection = scanRecord[fieldIndex++];
            		if ((dataSection & LIMITED_AND_GENERAL_DISC_MASK) > 0) {
                    	return false;
                	}
                	
                    return true;
                }
                break;
            }
            
            default:
            	break;
            }
            // The id byte is already consumed, so sectionLength - 1 moves the index past the rest
            // of the section.
            fieldIndex += (sectionLength - 1);
        }
			
		// A record with no flags section counts as not in broadcast mode.
		return returnValue;
		
	}
    
    /**
     * True when bit 0 of the flags is set, for example flags 0x01, and false for 0x00.
     */
    protected boolean isHeartRateInUINT16(byte flags) {
        return ((flags & FIRST_BITMASK) != 0);
    }
    
	
	
	/**
	 * The Intent carries no extras when b is null, and is sent through the bound service.
	 */
	public void sendBroadCast(String action,Bundle b){
		Intent i = new Intent(action);
		if(b!=null){
			i.putExtras(b);
		}
		
		mBleService.sendBroadcast(i);
	}


	
}
