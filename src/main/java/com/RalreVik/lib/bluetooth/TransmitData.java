package com.RalreVik.lib.bluetooth;

import com.RalreVik.ui.calendar.CalendarUtil;

import java.util.ArrayList;

/**
 * Builds the 16-byte frames for the band: byte 0 the command, bytes 1..14 the payload, byte 15 the
 * low 8 bits of the sum of bytes 0..14.
 */
public class TransmitData {

	/** Height, weight, stride, age and sex as typed, in the order the basic panel adds them. */
	public static ArrayList<String> userInfo = new ArrayList<String>();
	/** The band's new name; characters above 255 take two bytes. */
	public static char[] deviceId = new char[0];
	public static int setDataGoald;

	public static byte[] sendData(int type) {
		byte[] frame = new byte[16];
		frame[0] = (byte) type;
		switch (type) {
		case 1: // the phone's clock, in BCD
			int[] now = CalendarUtil.getTime();
			now[0] -= 2000;
			for (int i = 0; i < 6; i++) {
				frame[i + 1] = (byte) (now[i] / 10 * 16 + now[i] % 10);
			}
			break;
		case 2: // sex, age, height, weight, stride from the newest five entries
			int last = userInfo.size() - 5;
			if (last >= 0) {
				int[] order = { 4, 3, 0, 1, 2 };
				for (int i = 0; i < order.length; i++) {
					frame[i + 1] = (byte) Math.round(Double.parseDouble(userInfo.get(last + order[i])));
				}
			}
			userInfo.clear();
			break;
		case 61:
			int n = 1;
			for (int i = 0; i < deviceId.length && n < 15; i++) {
				if (deviceId[i] > 255) {
					frame[n++] = (byte) (deviceId[i] >> 8);
				}
				frame[n++] = (byte) deviceId[i];
			}
			break;
		default:
			break;
		}
		return setChecksum(frame);
	}

	/**
	 * Asks for one kind of stored data (0x43 sleep, 7 sport, 8 goal) of the day that lies day days
	 * before today.
	 */
	public static byte[] readSomedayData(byte index, byte day) {
		byte[] frame = new byte[16];
		frame[0] = index;
		frame[1] = day;
		return setChecksum(frame);
	}

	private static byte[] setChecksum(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			sum += frame[i];
		}
		frame[15] = (byte) (sum & 0xff);
		return frame;
	}
}
