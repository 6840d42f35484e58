/*
 * The wristband stand-in: a plain replacement for the step-counting band, a device that is not
 * rebuilt here, so that the app's own BLE code runs unchanged under Robolectric. It shows up when
 * the app scans, accepts the GATT connection, offers YH_SERVICE with the send and receive
 * characteristics, and answers each 16-byte frame the app writes with the frames the app decodes,
 * computed from its own state below, which its caller (a test or the start) sets; after 9 it keeps
 * reporting its live figures about once a second until 0x0A. Connection, service discovery and
 * notifications come later, on the band's own single thread, and a closed gatt gets nothing.
 */
package band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.RalreVik.lib.bluetooth.YHService;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Wristband {

	/** The band in range of the phone; the adapter tells it of each scan. */
	public static Wristband nearby;

	public final BluetoothDevice device;
	public String name;
	public int rssi = -60;
	/** Advertises without the discoverable flags, as a band in broadcast mode does. */
	public boolean broadcastMode;

	/** Live figures; calories and distance in hundredths. */
	public int steps, calories, distance, seconds;
	/** Stored days by "yyyy-MM-dd" (see day()): the band's 96 sleep slots (0 none, -1 still, else the motion level), */
	public final Map<String, int[]> sleep = new ConcurrentHashMap<String, int[]>();
	/** the totals {steps, calories, distance, active time} and the percent of the goal reached. */
	public final Map<String, int[]> totals = new ConcurrentHashMap<String, int[]>();
	public final Map<String, Integer> goals = new ConcurrentHashMap<String, Integer>();

	/** What the app set: user {sex, age, height, weight, stride}, id, clock {y, m, d, h, min, s}, ... */
	public int[] user = new int[5];
	public long id;
	public int[] clock;
	public boolean usaClock, miles;
	public int goalKind, goalValue;
	/** Every frame the app wrote, in order. */
	public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();

	private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
	private final BluetoothGattService service = new BluetoothGattService(YHService.YH_SERVICE,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(YHService.YH_RECEIVE_UUID,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
	private volatile BluetoothGatt connected;
	/** Live mode; read and written on the band's thread only. */
	private boolean reporting;

	public Wristband(String address, String name) {
		this.name = name;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		rx.addDescriptor(new BluetoothGattDescriptor(YHService.CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(new BluetoothGattCharacteristic(YHService.YH_SEND_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		service.addCharacteristic(rx);
		nearby = this;
	}

	public static Wristband of(BluetoothGatt gatt) {
		Wristband band = nearby;
		return band != null && band.device.getAddress().equals(gatt.getDevice().getAddress()) ? band : null;
	}

	/** The key of the day that lies daysAgo days before today. */
	public static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	public boolean isConnected() {
		return connected != null;
	}

	/** Ends the link, as a band that goes out of range does; the phone reports it with status. */
	public BluetoothGatt dropLink(int status) {
		BluetoothGatt gatt = connected;
		connected = null;
		run(() -> shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, status,
				BluetoothProfile.STATE_DISCONNECTED), 0);
		return gatt;
	}

	/** Leaves range: no more advertising, answers or thread. */
	public void shutdown() {
		if (nearby == this) {
			nearby = null;
		}
		thread.shutdownNow();
	}

	/** Advertises every 300 ms, on the main thread as a phone reports it, while the scan runs. */
	public void advertiseTo(BluetoothAdapter.LeScanCallback callback) {
		run(() -> {
			if (nearby != this || !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(callback)) {
				return;
			}
			byte[] label = name.getBytes(StandardCharsets.ISO_8859_1);
			byte[] record = new byte[5 + label.length];
			record[0] = 2;
			record[1] = 1;
			record[2] = (byte) (broadcastMode ? 0x04 : 0x06);
			record[3] = (byte) (label.length + 1);
			record[4] = 9;
			System.arraycopy(label, 0, record, 5, label.length);
			new Handler(Looper.getMainLooper()).post(() -> callback.onLeScan(device, rssi, record));
			advertiseTo(callback);
		}, 300);
	}

	/** Runs task on the band's thread a little later, unless gatt is closed by then. */
	public void later(BluetoothGatt gatt, Runnable task) {
		run(() -> {
			if (!shadowOf(gatt).isClosed()) {
				task.run();
			}
		}, 50);
	}

	public void receive(BluetoothGatt gatt, byte[] frame) {
		received.add(frame);
		later(gatt, () -> answer(gatt, frame));
	}

	public void closed(BluetoothGatt gatt) {
		if (connected == gatt) {
			connected = null;
		}
	}

	private void accept(BluetoothGatt gatt) {
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(rx);
		later(gatt, () -> {
			connected = gatt;
			shadowOf(gatt).notifyConnection(device.getAddress());
		});
	}

	private void run(Runnable task, long delayMs) {
		thread.schedule(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	private void answer(BluetoothGatt gatt, byte[] f) {
		if (f.length != 16 || f[15] != sum(f)) {
			return;
		}
		int command = f[0] & 0xff;
		switch (command) {
		case 0x48:
			send(gatt, live(72));
			break;
		case 9:
			send(gatt, live(9));
			if (!reporting) {
				reporting = true;
				keepReporting(gatt);
			}
			break;
		case 0x0A:
			reporting = false;
			break;
		case 0x43:
			int[] slots = sleep.get(day(f[1]));
			for (int k = 0; k < 96; k++) {
				int value = slots == null ? 0 : slots[k];
				byte[] slot = date(frame(0x43, 0xF0), 2, f[1]);
				slot[5] = (byte) k;
				slot[6] = (byte) (value != 0 ? 1 : 0);
				for (int i = 7; i < 15; i++) {
					slot[i] = (byte) Math.max(value, 0);
				}
				send(gatt, slot);
			}
			break;
		case 7:
			int[] total = totals.get(day(f[1]));
			byte[] sums = frame(7, 0);
			byte[] process = frame(7, 1);
			if (total != null) {
				put(date(sums, 3, f[1]), 6, 3, total[0]);
				put(sums, 12, 3, total[1]);
				put(date(process, 3, f[1]), 6, 3, total[2]);
				put(process, 9, 2, total[3]);
			}
			send(gatt, sums);
			send(gatt, process);
			break;
		case 8:
			Integer goal = goals.get(day(f[1]));
			byte[] reached = frame(8);
			if (goal != null) {
				put(date(reached, 2, f[1]), 5, 1, goal);
			}
			send(gatt, reached);
			break;
		case 66:
			byte[] info = frame(66, user[0], user[1], user[2], user[3], user[4]);
			put(info, 6, 6, id);
			send(gatt, info);
			break;
		case 0x37:
			usaClock = f[1] == 0;
			break;
		case 0x0F:
			miles = f[1] == 1;
			break;
		case 1:
			clock = new int[6];
			for (int i = 0; i < 6; i++) {
				clock[i] = (f[i + 1] >> 4 & 0x0f) * 10 + (f[i + 1] & 0x0f);
			}
			clock[0] += 2000;
			send(gatt, frame(command));
			break;
		case 2:
			for (int i = 0; i < 5; i++) {
				user[i] = f[i + 1] & 0xff;
			}
			send(gatt, frame(command));
			break;
		case 0x0B:
			goalKind = f[1];
			goalValue = (int) get(f, 2, 4);
			send(gatt, frame(command));
			break;
		case 61:
			int end = 1;
			while (end < 15 && f[end] != 0) {
				end++;
			}
			name = new String(f, 1, end - 1, StandardCharsets.ISO_8859_1);
			shadowOf(device).setName(name);
			send(gatt, frame(command));
			break;
		case 4:
			sleep.clear();
			totals.clear();
			goals.clear();
			send(gatt, frame(command));
			break;
		default:
			break;
		}
	}

	/** In live mode, after 9, the band reports its figures about once a second until 0x0A. */
	private void keepReporting(BluetoothGatt gatt) {
		run(() -> {
			reporting = reporting && connected == gatt && !shadowOf(gatt).isClosed();
			if (reporting) {
				send(gatt, live(9));
				keepReporting(gatt);
			}
		}, 1000);
	}

	private byte[] live(int command) {
		byte[] live = frame(command);
		put(live, 1, 3, steps);
		put(live, 7, 3, calories);
		put(live, 10, 3, distance);
		put(live, 13, 2, seconds);
		return live;
	}

	/** A notification on the receive characteristic, to the connected, open gatt only. */
	private void send(BluetoothGatt gatt, byte[] frame) {
		if (connected != gatt || shadowOf(gatt).isClosed()) {
			return;
		}
		frame[15] = sum(frame);
		rx.setValue(frame);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx);
	}

	private static byte[] frame(int... head) {
		byte[] frame = new byte[16];
		for (int i = 0; i < head.length; i++) {
			frame[i] = (byte) head[i];
		}
		return frame;
	}

	/** Writes the BCD date of the day daysAgo days back at bytes at..at+2. */
	private static byte[] date(byte[] frame, int at, int daysAgo) {
		String[] ymd = day(daysAgo).split("-");
		for (int i = 0; i < 3; i++) {
			int v = Integer.parseInt(ymd[i]) % 100;
			frame[at + i] = (byte) (v / 10 * 16 + v % 10);
		}
		return frame;
	}

	private static byte[] put(byte[] frame, int at, int length, long value) {
		for (int i = length - 1; i >= 0; i--) {
			frame[at + i] = (byte) value;
			value >>= 8;
		}
		return frame;
	}

	private static long get(byte[] frame, int at, int length) {
		long value = 0;
		for (int i = at; i < at + length; i++) {
			value = value << 8 | (frame[i] & 0xff);
		}
		return value;
	}

	private static byte sum(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			sum += frame[i];
		}
		return (byte) sum;
	}
}
