/*
 * Feeds hand-built 16-byte frames to ResolveData.DecodeRecvData and checks the result in Home's
 * four figures or in the days SaveDataBase reads back. The tests cover the checksum and length
 * check, live figures and units, BCD dates in day records, which day each sleep slot belongs to,
 * and the full resync when the saved band changed. frame builds each frame, and its last byte is
 * the low byte of the sum of the first 15.
 */
package com.RalreVik.lib.tools;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.RalreVik.AppTestBase;
import com.RalreVik.R;
import com.RalreVik.lib.classes.PedoMeter;
import com.RalreVik.ui.activity.BaseViewActivity;
import com.RalreVik.ui.activity.HomePageActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import band.Wristband;
import host.Host;

import org.junit.Test;

/** The rules that live tracking and the sync rest on. */
public class ResolveDataTest extends AppTestBase {

	@Test
	public void framesWithABadChecksumOrUnder16BytesAreDropped() {
		// A live frame (command 72) whose bytes 0x03 0xE8 give 1000 steps. It serves as the base
		// for the two broken copies.
		byte[] live = frame(72, 0, 0x03, 0xE8);
		byte[] badSum = live.clone();
		// Bumping the checksum byte makes it wrong while the length stays 16.
		badSum[15]++;
		byte[] short15 = Arrays.copyOf(live, 15);
		// Byte 14 becomes the low byte of the sum of bytes 0 to 13. The 15-byte frame therefore
		// ends in a matching checksum, and only its length is wrong.
		short15[14] = 0;
		short15[14] = sum(short15, 14);
		ResolveData.DecodeRecvData(badSum);
		ResolveData.DecodeRecvData(short15);
		idle();
		// Neither broken frame reached the steps figure, which stays 0.
		assertEquals("0", figures().get(0));
		// a frame that comes before the screen took the one before leaves that one's figures whole
		ResolveData.DecodeRecvData(live);
		ResolveData.DecodeRecvData(badSum);
		idle();
		assertEquals("1000", figures().get(0));
	}

	@Test
	public void liveFiguresShowKmOrMilesAndMinutesSeconds() {
		// 72: 1000 steps, 123.40 kcal, 12.34 km, 65 s
		ResolveData.DecodeRecvData(frame(72, 0, 0x03, 0xE8, 0, 0, 0, 0, 0x30, 0x34, 0, 0x04, 0xD2, 0, 65));
		idle();
		assertEquals(Arrays.asList("1000", "123.4", "12.34", "01:05"), figures());
		// 9 in live mode, USA chosen: 2000 steps, 2.50 kcal, 12.34 km = 7.66 miles, 600 s
		YHApplication.isUSA = true;
		YHApplication.isStart = true;
		ResolveData.DecodeRecvData(frame(9, 0, 0x07, 0xD0, 0, 0, 0, 0, 0, 0xFA, 0, 0x04, 0xD2, 0x02, 0x58));
		idle();
		assertEquals(Arrays.asList("2000", "2.5", "7.66", "10:00"), figures());
	}

	@Test
	public void dayRecordsCarryBcdDates() {
		// 2019-12-31: 0x19 0x12 0x31
		ResolveData.DecodeRecvData(frame(7, 0, 0, 0x19, 0x12, 0x31, 0, 0x27, 0x10, 0, 0, 0, 0, 0x01, 0x2C));
		ResolveData.DecodeRecvData(frame(7, 1, 0, 0x19, 0x12, 0x31, 0, 0x1F, 0x40, 0, 0x5A));
		ResolveData.DecodeRecvData(frame(8, 0, 0x19, 0x12, 0x31, 80));
		// The day is read back as decimal 2019, 12, 31, so the BCD bytes 0x19 0x12 0x31 must have
		// been converted.
		PedoMeter day = SaveDataBase.getPedometerInfo(base, 2019, 12, 31);
		// Part 0 gives steps 0x2710 = 10000 and calories 0x012C = 300. Part 1 gives distance
		// 0x1F40 = 8000 and time 0x005A = 90. Command 8 gives goal 80.
		assertEquals(Arrays.asList(10000, 300, 8000, 90, 80),
				Arrays.asList(day.steps, day.calories, day.distance, day.activityTime, day.dailyGoal));
	}

	@Test
	public void sleepSlots0To47BelongToThePreviousDay() {
		// 2024-03-01: slot 10 (motion 3) is 29 February's slot 58, slot 60 (still) 1 March's slot 12;
		// slot 70 is unflagged and kept nowhere
		ResolveData.DecodeRecvData(sleep(0x24, 0x03, 0x01, 10, 1, 3));
		// synced twice, counted once
		ResolveData.DecodeRecvData(sleep(0x24, 0x03, 0x01, 10, 1, 3));
		ResolveData.DecodeRecvData(sleep(0x24, 0x03, 0x01, 60, 1, 0));
		ResolveData.DecodeRecvData(sleep(0x24, 0x03, 0x01, 70, 0, 9));
		// 2025-01-01 slot 47 is 31 December 2024's slot 95
		ResolveData.DecodeRecvData(sleep(0x25, 0x01, 0x01, 47, 1, 2));
		// Each day keeps 96 slots. A flagged slot with motion 0 is kept as -1, and a motion slot
		// as its level.
		int[] feb29 = new int[96], mar1 = new int[96], dec31 = new int[96];
		feb29[58] = 3;
		mar1[12] = -1;
		dec31[95] = 2;
		assertArrayEquals(feb29, SaveDataBase.getPedometerInfo(base, 2024, 2, 29).slept);
		assertArrayEquals(mar1, SaveDataBase.getPedometerInfo(base, 2024, 3, 1).slept);
		assertArrayEquals(dec31, SaveDataBase.getPedometerInfo(base, 2024, 12, 31).slept);
		// 15 minutes for the single motion slot on 29 February.
		assertEquals(15, SaveDataBase.getPedometerInfo(base, 2024, 2, 29).sleepTime);
	}

	@Test
	public void syncAfterTheSavedBandChangedDropsAllRowsAndFetches29Days() throws Exception {
		HomePageActivity home = (HomePageActivity) tab(0);
		home.getSharedPreferences("bluetooth_info", 0).edit().putString("bluetooth_device", Host.BAND_ADDRESS).commit();
		home.getSharedPreferences("DateTime", 0).edit().putString("user_time", Wristband.day(3)).commit();
		BaseViewActivity.bluetoothName = "00:11:22:33:44:55";
		PedoMeter kept = new PedoMeter();
		kept.year = 2024;
		kept.month = 5;
		kept.day = 6;
		SaveDataBase.savePedometerInfo(home, kept);
		// Marks the link as up and ready, so Sync sees a connected band without a real one.
		YHApplication.isBluetoothConnection = true;
		YHApplication.mState = 10;
		click(home, R.id.sync_btn);
		// The sync starts Home's mTimer. Cancelling it stops its scheduled work before the checks
		// run.
		Field timer = HomePageActivity.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		((Timer) timer.get(home)).cancel();
		assertNull(SaveDataBase.getPedometerInfo(home, 2024, 5, 6));
		assertEquals(29, YHApplication.saveDataTimes);
		assertEquals(Host.BAND_ADDRESS, BaseViewActivity.bluetoothName);
	}

	/**
	 * Home's steps, calories, distance and time texts, in that order, read after switching to the
	 * Home tab.
	 */
	private List<String> figures() {
		HomePageActivity home = (HomePageActivity) tab(0);
		int[] ids = { R.id.textView2, R.id.textView4, R.id.textView6, R.id.textView8 };
		return Arrays.stream(ids).mapToObj(id -> ((TextView) home.findViewById(id)).getText().toString())
				.collect(java.util.stream.Collectors.toList());
	}

	/**
	 * Command 0x43 and 0xF0, the BCD date, the slot and its flag, then eight copies of the motion
	 * level in bytes 7 to 14. The checksum is summed again because frame summed those bytes as
	 * zeros.
	 */
	private static byte[] sleep(int yy, int mm, int dd, int slot, int flag, int motion) {
		byte[] f = frame(0x43, 0xF0, yy, mm, dd, slot, flag);
		Arrays.fill(f, 7, 15, (byte) motion);
		f[15] = sum(f, 15);
		return f;
	}

	/** A 16-byte frame that starts with head and ends with its checksum. */
	private static byte[] frame(int... head) {
		byte[] f = new byte[16];
		for (int i = 0; i < head.length; i++) {
			f[i] = (byte) head[i];
		}
		f[15] = sum(f, 15);
		return f;
	}

	/**
	 * Adds signed bytes and keeps only the low byte of the total, so overflow wraps.
	 */
	private static byte sum(byte[] f, int length) {
		int s = 0;
		for (int i = 0; i < length; i++) {
			s += f[i];
		}
		return (byte) s;
	}
}
