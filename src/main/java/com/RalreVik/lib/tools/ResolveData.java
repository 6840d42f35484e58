/*
 * Decodes frames received from the BLE device into Handler messages for
 * YHService.mActivityHandler, or into per-date PedoMeter rows saved through SaveDataBase.
 * DecodeRecvData checks each frame's length and byte-sum checksum, then dispatches on its first
 * byte. History is pulled one day at a time through a chain of requests: sleep (0x43), then sport
 * (7), then goal (8). Each step starts syncDataThread, whose watchdog resends the request when no
 * frame arrives within 15 s. Decoder and watchdog share static counters, and
 * YHApplication.saveDataTimes counts down the days left.
 */
package com.RalreVik.lib.tools;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.lib.classes.PedoMeter;
import com.RalreVik.ui.calendar.CalendarUtil;
import com.RalreVik.ui.calendar.Tool;

import java.util.ArrayList;

/**
 *BLE返回数据解析 
 * */
public class ResolveData {
	
	private static final String TAG = "ResolveData";
	
	/**
	 * Entries of the frame being decoded; DecodeRecvData swaps in a fresh list for every call,
	 * before validation, and the list is then handed to the outgoing Bundle.
	 */
	private static ArrayList<String> data = new ArrayList<String>();

	/**
	 * The single watchdog thread started by syncDataThread, or null when none is running;
	 * syncThreadStop, syncDataThread and the thread's own exit all clear it.
	 */
	private static Thread mThread;

	/**
	 * Number of sleep frames (sub-type 0xF0) received for the current sleep request; at 96 the
	 * chain moves on to sport data, and each watchdog resend resets it to 0.
	 */
	private static int sleepDataLength = 0;

	/**
	 * Case 4 increments this and then sets it back to 0 in the same branch, so it reads 0 after
	 * every handled frame.
	 */
	public static int set_index = 0;

	/**
	 * Validates one received frame and acts on its command byte. It either posts a Message whose
	 * what code and Bundle key depend on the command, or reads and writes the PedoMeter row for a
	 * decoded date. Some branches also advance the sync chain through syncDataThread or
	 * syncThreadStop.
	 */
	public static void DecodeRecvData(byte[] characteristic) {

		// Counted before any validation, so even a rejected frame tells the watchdog that the
		// device is still answering.
		nCurDataCount++;

		ArrayList<Byte> mData = new ArrayList<Byte>();

		int length = characteristic.length;
		// Byte-wide running sum; byte compound addition wraps modulo 256, so bytes 0x7F and 0x02
		// sum to 0x81, which is -127.
		byte crc = 0;

		for (int i = 0; i < length; i++) {
			mData.add(characteristic[i]);

			// The last byte carries the checksum itself and is left out of the sum.
			if (i < length - 1) {
				crc += characteristic[i];
			}
		}

		// Each frame gets a new list, so the previous frame's entries are not carried into this
		// message, and a message that is not handled yet keeps its own.
		data = new ArrayList<String>();

		// Every branch reads fixed offsets up to index 14, so frames shorter than 16 bytes are
		// dropped without any message.
		if (length < 16) {
			return;
		}
		// Both sides are masked to 0..255 so they compare as unsigned values; a mismatch drops the
		// frame silently.
		if ((characteristic[length - 1] & 0xff) != (crc & 0xff)) {  //判断校验码是否正确
			return;
		}
		// The command byte is signed, so codes 0x80 and above appear as negatives: -127 is 0x81
		// and -63 is 0xC1.
		switch (characteristic[0]) {
			// Posts the same SET_TIME acknowledgement (what 10) as command 1.
			case -127: {
				Bundle mBundleSetTime = new Bundle();
				Message msgSetTime = Message.obtain(YHService.mActivityHandler, 10);
				data.add("ok");
				mBundleSetTime.putStringArrayList("SET_TIME", data);
				msgSetTime.setData(mBundleSetTime);
				msgSetTime.sendToTarget();
				break;
			}
			// Puts a plain String "0" under YH_SPORT_GOALD, while command 4 puts a string list
			// under the same key, so the receiver must read by type.
			case -63: {
				Bundle mBundleSetTa = new Bundle();
				Message msgSetTa = Message.obtain(YHService.mActivityHandler, 17);
				mBundleSetTa.putString("YH_SPORT_GOALD", "0");
				msgSetTa.setData(mBundleSetTa);
				msgSetTa.sendToTarget();
				break;
			}
			case 1: {            //同步手机时间
				Bundle mBundleSetTime = new Bundle();
				Message msgSetTime = Message.obtain(YHService.mActivityHandler, 10);
				data.add("ok");
				mBundleSetTime.putStringArrayList("SET_TIME", data);
				msgSetTime.setData(mBundleSetTime);
				msgSetTime.sendToTarget();
				break;
			}
			case 2: {           //上传用户资料
				Bundle mBundleSetUserInfo = new Bundle();
				Message msgSetUserInfo = Message.obtain(YHService.mActivityHandler, 9);
				data.add("ok");
				mBundleSetUserInfo.putStringArrayList("SET_USER_INFO", data);
				msgSetUserInfo.setData(mBundleSetUserInfo);
				msgSetUserInfo.sendToTarget();
				break;
			}


			// Acknowledges with what 17.
			case 4: {            //设置总运动目标

				set_index++;


				Bundle mBundleSetTa = new Bundle();
				Message msgSetTa = Message.obtain(YHService.mActivityHandler, 17);
				data.add("ok");
				mBundleSetTa.putStringArrayList("YH_SPORT_GOALD", data);
				msgSetTa.setData(mBundleSetTa);
				msgSetTa.sendToTarget();
				set_index = 0;
				break;
			}

			case 7: {              //获取运动数据


				// The display date is derived from the day offset YHApplication.saveDataTimes,
				// formatted as yyyy.MM.dd.
				YHApplication.dateStr = CalendarUtil.getFormatDateTime(CalendarUtil.getDateBeforeOrAfter(YHApplication.saveDataTimes), "yyyy.MM.dd");
				// Sub-type byte 1 picks the frame kind: 0 carries day totals, 1 carries process
				// data; any other value only breaks.
				if ((characteristic[1] & 0xff) == 0) {   //获取当日运动累计数据
					// Converts a BCD byte to its decimal value: 0x23 is 35, 35/16 is 2, and 35 -
					// 2*6 gives 23.
					int year = (characteristic[3] - (characteristic[3] / 16 * 6));
					int month = (characteristic[4] - (characteristic[4] / 16 * 6));
					int day = (characteristic[5] - (characteristic[5] / 16 * 6));

					// An all-zero date carries no record, so nothing is stored and the watchdog's
					// current request stays in place.
					if (year == 0 && month == 0 && day == 0) {
						return;
					}
					// The device sends a two-digit year.
					year = year + 2000;
					// 24-bit big-endian value from bytes 6..8; for example bytes 0x01, 0x02, 0x03
					// give 65536 + 512 + 3 = 66051.
					int nsteps = (characteristic[6] & 0xff) * 256 * 256 + (characteristic[7] & 0xff) * 256
							+ (characteristic[8] & 0xff);
					int ncalories = (characteristic[12] & 0xff) * 256 * 256 + (characteristic[13] & 0xff) * 256
							+ (characteristic[14] & 0xff);
					System.out.println(year + "-" + month + "-" + day);
					System.out.println("YHApplication.saveDataTimes=" + YHApplication.saveDataTimes);
					//界面数据
					Tool.steps = nsteps;
					Tool.calories = ncalories;
				} else if ((characteristic[1] & 0xff) == 1) {           //获取当日运动过程数据
					int year = (characteristic[3] - (characteristic[3] / 16 * 6));
					int month = (characteristic[4] - (characteristic[4] / 16 * 6));
					int day = (characteristic[5] - (characteristic[5] / 16 * 6));
					int ndistance;
					double nactiveTime;
					// An all-zero date skips storage but still advances the chain to the goal
					// request below.
					if (year != 0 || month != 0 || day != 0) {
						year = year + 2000;
						ndistance = (characteristic[6] & 0xff) * 256 * 256 + (characteristic[7] & 0xff) * 256
								+ (characteristic[8] & 0xff);
						// 16-bit big-endian value, stored truncated to int in activityTime; the
						// 24-bit value goes to distance.
						nactiveTime = (characteristic[9] & 0xff) * 256 + (characteristic[10] & 0xff);
						nactiveTime = Math.round(nactiveTime * 100) / 100d;
						System.out.println(year + "-" + month + "-" + day);
						System.out.println("YHApplication.saveDataTimes=" + YHApplication.saveDataTimes);

						// Looks up the row for the decoded date; a missing row is inserted, and an
						// existing one has these four fields overwritten.
						PedoMeter mPedoMeter = SaveDataBase.getPedometerInfo(YHApplication.getInstance(), year, month, day);

						if (mPedoMeter == null) {
							System.out.println("取第二条运动数据：pedoMeter == null");
							PedoMeter pedoMeter = new PedoMeter();
							pedoMeter.year = year;
							pedoMeter.month = month;
							pedoMeter.day = day;
							pedoMeter.distance = ndistance;
							pedoMeter.activityTime = (int) nactiveTime;
							pedoMeter.calories = Tool.calories;
							pedoMeter.steps = Tool.steps;

							SaveDataBase.savePedometerInfo(YHApplication.getInstance(), pedoMeter);
						} else {
							System.out.println("取第二条运动数据：pedoMeter ！= null");
							mPedoMeter.distance = ndistance;
							mPedoMeter.activityTime = (int) nactiveTime;
							mPedoMeter.calories = Tool.calories;
							mPedoMeter.steps = Tool.steps;

							SaveDataBase.updatePedometerInfo(YHApplication.getInstance(), mPedoMeter);
						}
					}
					// Asks for goal data next; syncDataThread replaces the running watchdog.
					syncDataThread((byte) 8);
				}
				break;

			}
			// Here the BCD date sits at bytes 2..4, one earlier than in command 7, and byte 5 is
			// the goal value 0..255.
			case 8: {    //获取目标达成数据
				Bundle mBundleSyncGoald = new Bundle();
				Message msgSyncGoald = Message.obtain(YHService.mActivityHandler, 6);

				int year = (characteristic[2] - (characteristic[2] / 16 * 6));
				int month = (characteristic[3] - (characteristic[3] / 16 * 6));
				int day = (characteristic[4] - (characteristic[4] / 16 * 6));
				int value = characteristic[5] & 0xff;
				if (year != 0 || month != 0 || day != 0) {

					year = year + 2000;

					PedoMeter mPedoMeter = SaveDataBase.getPedometerInfo(YHApplication.getInstance(), year, month, day);
					System.out.println(year + "-" + month + "-" + day);
					System.out.println("YHApplication.saveDataTimes=" + YHApplication.saveDataTimes);
					//保存目标到数据库
					if (mPedoMeter == null) {
						System.out.println("去目标：pedoMeter == null");
						PedoMeter pedoMeter = new PedoMeter();
						pedoMeter.year = year;
						pedoMeter.month = month;
						pedoMeter.day = day;
						pedoMeter.dailyGoal = value;
						SaveDataBase.savePedometerInfo(YHApplication.getInstance(), pedoMeter);
					} else {
						System.out.println("去目标：pedoMeter ！= null");
						mPedoMeter.dailyGoal = value;
						SaveDataBase.updatePedometerInfo(YHApplication.getInstance(), mPedoMeter);
					}
				}


				// 109 tells the UI that the sync has ended, 209 that another day follows; it is
				// posted under HOME_GOALD with what 6.
				int i = 109;
				// Each goal frame finishes one day. If the counter is 1 here, it drops to 0 and
				// one more round runs for offset 0; the next goal frame drops it to -1 and stops
				// the watchdog.
				YHApplication.saveDataTimes--;
				if (YHApplication.saveDataTimes >= 0) {
					i = 209;
					// 0x43 is 67, the sleep request, which opens the next day's sleep, sport and
					// goal round.
					syncDataThread((byte) 0x43);
				} else {
					syncThreadStop();
				}
				mBundleSyncGoald.putInt("HOME_GOALD", i);
				msgSyncGoald.setData(mBundleSyncGoald);
				msgSyncGoald.sendToTarget();
				break;
			}
			// Posts four decimal strings under HOME_TIMES (what 4): 24-bit values from bytes 1..3,
			// 7..9 and 10..12, then a 16-bit value from bytes 13..14; bytes 4..6 are not read.
			case 9: {               //实时监测（步数，路程时间，消耗）
				Bundle mBundle = new Bundle();
				Message msg = Message.obtain(YHService.mActivityHandler, 4);

				data.add(String.valueOf((characteristic[1] & 0xff) * 256 * 256
						+ (characteristic[2] & 0xff) * 256 + (characteristic[3] & 0xff)));
				data.add(String.valueOf((characteristic[7] & 0xff) * 256 * 256
						+ (characteristic[8] & 0xff) * 256 + (characteristic[9] & 0xff)));
				data.add(String.valueOf((characteristic[10] & 0xff) * 256 * 256
						+ (characteristic[11] & 0xff) * 256 + (characteristic[12] & 0xff)));
				data.add(String.valueOf((characteristic[13] & 0xff) * 256
						+ (characteristic[14] & 0xff)));

				mBundle.putStringArrayList("HOME_TIMES", data);
				msg.setData(mBundle);
				msg.sendToTarget();
				break;
			}
			// Acknowledges with what 12 under YH_SETTING_GOALD.
			case 11: {

				Bundle mBundleSetTarget = new Bundle();
				Message msgSetTarget = Message.obtain(YHService.mActivityHandler, 12);
				data.add("ok");
				mBundleSetTarget.putStringArrayList("YH_SETTING_GOALD", data);
				msgSetTarget.setData(mBundleSetTarget);
				msgSetTarget.sendToTarget();
				break;
			}
			case 18: {             //恢复工厂设置

				Bundle mBundleSetfactory = new Bundle();
				Message msgSetfactory = Message.obtain(YHService.mActivityHandler, 18);
				data.add("ok");
				mBundleSetfactory.putStringArrayList("SET_FACTORY", data);
				msgSetfactory.setData(mBundleSetfactory);
				msgSetfactory.sendToTarget();
				break;
			}
			case 35: {           //上传闹钟数据

				Bundle mBundleSetClock = new Bundle();
				Message msgSetClock = Message.obtain(YHService.mActivityHandler, 14);
				data.add("ok");
				mBundleSetClock.putStringArrayList("SET_CLOCK", data);
				msgSetClock.setData(mBundleSetClock);
				msgSetClock.sendToTarget();
				break;
			}
			case 37: {           //上传静坐信号

				Bundle mBundleSetFatigue = new Bundle();
				Message msgSetFatigue = Message.obtain(YHService.mActivityHandler, 13);
				data.add("ok");
				mBundleSetFatigue.putStringArrayList("SET_FATIGUE", data);
				msgSetFatigue.setData(mBundleSetFatigue);
				msgSetFatigue.sendToTarget();
				break;
			}
			case 61: {             //读取硬件ID

				Bundle mBundleSetID = new Bundle();
				Message msgSetId = Message.obtain(YHService.mActivityHandler, 11);
				data.add("ok");
				mBundleSetID.putStringArrayList("SET_DEVICE", data);
				msgSetId.setData(mBundleSetID);
				msgSetId.sendToTarget();
				break;
			}

			// Builds a 16-byte reply: command 0x01, bytes 1 and 2 copied, and byte 3 advanced by
			// one, wrapping after 28 back to 1 (5 becomes 6, 28 becomes 1); all other bytes stay
			// 0.
			case 65: {            //获取运动目标并请求下发

				byte[] by_time = new byte[16];
				by_time[0] = 0x01;
				by_time[1] = characteristic[1];
				by_time[2] = characteristic[2];
				int com_int = characteristic[3] & 0xff;
				com_int++;
				if (com_int > 28) {
					com_int = 1;
				}
				by_time[3] = (byte) com_int;

				byte crcr = by_time[0];

				for (int i = 0; i < by_time.length - 1; i++) {
					crcr += by_time[i + 1];
				}
				// Serialises the reply as each signed byte followed by "&". For example, 1, 3, 4,
				// 6 then twelve zeros gives "1&3&4&6&0&...0&". The result is posted as a String
				// under YH_SPORT_GOALD with what 17.
				String str_data = "";
				for (int j = 0; j < by_time.length; j++) {
					str_data += by_time[j] + "&";

				}

				Bundle mBundleSetTa = new Bundle();
				Message msgSetTa = Message.obtain(YHService.mActivityHandler, 17);
				mBundleSetTa.putString("YH_SPORT_GOALD", str_data);
				msgSetTa.setData(mBundleSetTa);
				msgSetTa.sendToTarget();
				break;
			}
			case 66: {            //读取用户资料

				// Entries 0..4 are bytes 1..5 as unsigned decimals; entry 5 holds the device ID
				// built below.
				String[] userInfo = new String[6];
				Bundle mBundleUserInfo = new Bundle();
				Message msgUserInfo = Message.obtain(YHService.mActivityHandler, 8);

				for (int i = 0; i < userInfo.length - 1; i++) {
					userInfo[i] = String.valueOf(characteristic[i + 1] & 0xff);
				}
				// Each of bytes 6..11 is scaled by its power of 256 and the decimal strings are
				// joined, not added. With bytes 6..9 zero, byte 10 = 1 and byte 11 = 5, the result
				// is "0000" + "256" + "5" = "00002565". The first three use long math because
				// 256^5 overflows int.
				String sDeviceID = String.valueOf((characteristic[6] & 0xffL) * 256 * 256 * 256 * 256
						* 256)
						+ String.valueOf((characteristic[7] & 0xffL) * 256 * 256 * 256 * 256)
						+ String.valueOf((characteristic[8] & 0xffL) * 256 * 256 * 256)
						+ String.valueOf((characteristic[9] & 0xff) * 256 * 256)
						+ String.valueOf((characteristic[10] & 0xff) * 256)
						+ String.valueOf((characteristic[11] & 0xff));
				userInfo[5] = sDeviceID;

				mBundleUserInfo.putStringArray("GET_USER_INFO", userInfo);

				msgUserInfo.setData(mBundleUserInfo);
				msgUserInfo.sendToTarget();
				break;
			}
			case 67: {

				// Sub-type 0xF0 is a sleep slot; any other sub-type ends the sleep phase and
				// requests sport data (7).
				if ((characteristic[1] & 0xff) == 0XF0) {      //获取睡眠数据

					// Counts every sleep frame, including those whose value byte is 0 and so store
					// nothing.
					sleepDataLength++;

					int value = (characteristic[6] & 0xff);
					if (value != 0) {

						int year = (characteristic[2] - (characteristic[2] / 16 * 6));
						int month = (characteristic[3] - (characteristic[3] / 16 * 6));
						int day = (characteristic[4] - (characteristic[4] / 16 * 6));

						int fixYear = year + 2000;

						// Averages bytes 7..14 with integer division: a sum of 20 gives 2. An
						// average of 0 is stored as -1, so a slot with data differs from an empty
						// slot; a sum of 7 gives 0 and is stored as -1.
						int sum = 0;
						for (int i = 0; i < 8; i++) {
							sum += (characteristic[i + 7] & 0xff);
						}
						int avg = sum / 8;
						if (avg == 0) {
							avg = -1;
						}

						// Slot index from byte 5, mapped onto the 96 quarter-hour slots of one day
						// record. Index 10 goes to the previous day's slot 58, and index 60 to
						// this day's slot 12.
						int index = characteristic[5] & 0xff;
						//索引小于48的数据属于前一天
						int month_fix = month;
						int day_fix = day;
						if (index <= 47) {
							// Returns the previous date as year, month and day, in that order.
							ArrayList<Integer> mArrayList = CalendarUtil.getTheDayBefore(fixYear, month, day);
							fixYear = mArrayList.get(0);
							month_fix = mArrayList.get(1);
							day_fix = mArrayList.get(2);
							index = index + 48;
						} else {
							index = index - 48;
						}

						System.out.println(fixYear + "-" + month_fix + "-" + day_fix);

						PedoMeter pedoSleep = SaveDataBase.getPedometerInfo(YHApplication.getInstance(), fixYear, month_fix, day_fix);

						if (pedoSleep == null) {
							System.out.println("取睡眠数据：pedoMeter == null");
							PedoMeter pedometer2 = new PedoMeter();
							pedometer2.year = fixYear;
							pedometer2.month = month_fix;
							pedometer2.day = day_fix;
							// A new row gets an empty 96-slot array, and 15 minutes of sleep time
							// only when this slot's sum is nonzero.
							pedometer2.slept = new int[96];
							pedometer2.slept[index] = avg;
							if (sum != 0) {
								pedometer2.sleepTime = 15;
							}
							SaveDataBase.savePedometerInfo(YHApplication.getInstance(), pedometer2);
						} else {
							System.out.println("取睡眠数据：pedoMeter != null");

							if (pedoSleep.slept == null) {
								pedoSleep.slept = new int[96];
							}
							// A slot that a sync already stored is not counted again.
							boolean counted = pedoSleep.slept[index] != 0;
							//保存当前时间睡眠状态
							pedoSleep.slept[index] = avg;
							if (sum != 0 && !counted) {
								pedoSleep.sleepTime += 15;
							}
							SaveDataBase.updatePedometerInfo(YHApplication.getInstance(), pedoSleep);
						}
					}

					// After 96 sleep frames the chain moves on to sport data. Otherwise the
					// watchdog's frame count is set to the sleep frame count, so a stall compares
					// sleep frames and leads to a resend.
					if (sleepDataLength >= 96) {
						syncDataThread((byte) 7);
						sleepDataLength = 0;
					} else {
						nCurDataCount = sleepDataLength;
					}

				} else {
					syncDataThread((byte) 7);
				}
				break;
			}
			// Same layout as command 9, but posted under HOME_TIMES2 with what 40.
			case 72: {
				Log.d("=====","指令返回值");
				Bundle mBundle2 = new Bundle();
				Message msg2 = Message.obtain(YHService.mActivityHandler, 40);

				data.add(String.valueOf((characteristic[1] & 0xff) * 256 * 256
						+ (characteristic[2] & 0xff) * 256 + (characteristic[3] & 0xff)));
				data.add(String.valueOf((characteristic[7] & 0xff) * 256 * 256
						+ (characteristic[8] & 0xff) * 256 + (characteristic[9] & 0xff)));
				data.add(String.valueOf((characteristic[10] & 0xff) * 256 * 256
						+ (characteristic[11] & 0xff) * 256 + (characteristic[12] & 0xff)));
				data.add(String.valueOf((characteristic[13] & 0xff) * 256
						+ (characteristic[14] & 0xff)));

				mBundle2.putStringArrayList("HOME_TIMES2", data);
				msg2.setData(mBundle2);
				msg2.sendToTarget();
				break;
			}
		}
	}


	/**
	 * Stop flag checked at the top of each watchdog loop. syncThreadStop and syncDataThread set it
	 * true; a newly started watchdog clears it once it runs.
	 */
	private static boolean bBreak = false;
	/**
	 * Frames received since the last request was sent; DecodeRecvData increments it, while
	 * syncDataThread and each resend set it to 0.
	 */
	private static int nCurDataCount = 0;

	/**
	 * Frame count snapshot taken on each watchdog pass; an unchanged count on the next pass means
	 * no frame arrived for 15 s.
	 */
	private static int nLastDataCount = 0;

	/**
	 * Ends the sync chain: the interrupt wakes a sleeping watchdog, and the flag stops one that is
	 * between checks.
	 */
	public static void syncThreadStop() {
		if (mThread != null) {
			mThread.interrupt();
		}

		bBreak = true;
		mThread = null;
	}

	/**
	 * Starts a watchdog that sends request type and resends it every 15 s while no new frame
	 * arrives. Both counters are zero at start, so the first loop sends at once.
	 */
	public static void syncDataThread(byte type) {

		// Flags and interrupts the old watchdog, then waits 1 s on the calling thread so it can
		// exit before the new thread clears bBreak.
		bBreak = true;
		nCurDataCount = 0;
		if (mThread != null) {
			mThread.interrupt();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}

		mThread = new Thread() {
			@Override
			public void run() {
				// The stop flag is cleared only once the new thread runs, so a stop requested
				// before that is overridden.
				bBreak = false;
				nLastDataCount = 0;
				while (true) {
					if (bBreak) break;

					// 上次检查后没有新数据到达时，重新请求
					if (nLastDataCount == nCurDataCount) {
						// Before each sleep request, the application's in-memory slot array is
						// replaced with an empty 96-slot one.
						if (type == 0x43) {
							YHApplication.getInstance().mPedoMeter.slept = new int[96];
						}
						// Sends the request type with the current day offset saveDataTimes as a
						// byte. Both counters then restart from 0, so frames from an earlier
						// partial answer are not counted.
						YHApplication.getInstance().mService.mBleController.writeSomedayData(YHService.YH_SERVICE, YHService.YH_SEND_UUID, YHApplication.mDevice, type, (byte) YHApplication.saveDataTimes);
						nCurDataCount = 0;
						sleepDataLength = 0;
					}
					nLastDataCount = nCurDataCount;

					try {
						// Waits 15 s between checks; an interrupt during the wait ends the loop.
						Thread.sleep(1000 * 15);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}

					// Catches an interrupt that arrives after the sleep returns;
					// Thread.interrupted also clears the flag.
					if (Thread.interrupted()) {
						break;
					}

					Log.i("======", "syncDataThread" +
							" nLast" + nLastDataCount
							+ " nCur" + nCurDataCount
							+ " break " + bBreak);
				}

				Log.i("======", "syncDataThread end");
				mThread = null;
			}

		};
		mThread.start();
	}
}
