/*
 * Drives the band link end to end through the real screens (Home's connect button, Settings' bind
 * button and the device list) against the simulated band the base class starts. Each test reads
 * the outcome from YHApplication's static state (10 once the band is ready, 21 when the link is
 * down), the address saved in the bluetooth_info preferences, the labels and toasts shown, and the
 * scan callbacks left on the shadow adapter. The helpers open the device list from the activity
 * that base started, read the list's first row and check that scanning has stopped.
 */
package com.RalreVik.lib.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.RalreVik.AppTestBase;
import com.RalreVik.R;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.ui.activity.DeviceListActivity;
import com.RalreVik.ui.activity.HomePageActivity;
import com.RalreVik.ui.activity.SettingActivity;

import java.time.Duration;

import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BandConnectionTest extends AppTestBase {

	/**
	 * Takes the activity that base started for a result, checks that it is the device list with
	 * the expected request code (1 from Home, 100 from Settings), then builds and sets it up from
	 * that same intent.
	 */
	private DeviceListActivity openList(int requestCode) {
		IntentForResult started = shadowOf((Activity) base).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
	}

	private static ListView devices(DeviceListActivity list) {
		return (ListView) list.findViewById(R.id.new_devices);
	}

	/**
	 * Always reads position 0; id picks which text of that row, not which row. A fresh view from
	 * the adapter shows the adapter's current data.
	 */
	private static String row(ListView devices, int id) {
		View row = devices.getAdapter().getView(0, null, devices);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A stopped scan must show in two places: the service's isScaning flag and an empty set of LE
	 * scan callbacks on the shadow adapter.
	 */
	private static void assertScanStopped() {
		assertFalse(YHApplication.getInstance().mService.isScaning);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	private String label(HomePageActivity home) {
		return ((Button) home.findViewById(R.id.search_button)).getText().toString();
	}

	/**
	 * The bound address, or an empty string when nothing has been saved.
	 */
	private String saved() {
		return base.getSharedPreferences("bluetooth_info", Activity.MODE_PRIVATE).getString("bluetooth_device", "");
	}

	/**
	 * The first bind. The list shows the one band, a new rssi reaches its row, and the tap stops
	 * the scan and returns the address. Home's result handler then saves the address and connects
	 * until state 10, and the button reads Disconnect.
	 */
	@Test
	public void j2HomeConnectButtonBindsTheBandPickedFromTheList() throws Exception {
		HomePageActivity home = (HomePageActivity) tab(0);
		assertEquals("Connect", label(home));
		click(home, R.id.search_button);
		DeviceListActivity list = openList(1);
		ListView devices = devices(list);
		waitFor("the band in the list", () -> devices.getAdapter().getCount() > 0, 5000);
		// The new rssi only reaches the row with the band's next advertisement, so the test waits
		// for "-45 dBm" instead of checking at once.
		band.rssi = -45;
		waitFor("the next advertisement", () -> row(devices, R.id.rssi).equals("-45 dBm"), 5000);
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals("YH Band", row(devices, R.id.name));
		assertEquals(Host.BAND_ADDRESS, row(devices, R.id.address));

		shadowOf(devices).performItemClick(0);
		assertScanStopped();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(Host.BAND_ADDRESS, result.getStringExtra(BluetoothDevice.EXTRA_DEVICE));

		// The test passes the list's result to Home itself, as the framework would once the list
		// finishes.
		home.onActivityResult(1, Activity.RESULT_OK, result);
		assertEquals(Host.BAND_ADDRESS, saved());
		waitFor("the band ready", () -> YHApplication.mState == 10, 10000);
		assertFalse(YHApplication.isFirstConn);
		assertTrue(YHApplication.isBluetoothConnection);
		assertTrue(band.isConnected());
		assertEquals("Disconnect", label(home));
		assertEquals(base.getString(R.string.bluetooth_updateData), toast());
	}

	/**
	 * With a band connected, the first press disconnects (state 21, band down). The second press
	 * reconnects straight to the saved address without opening the device list.
	 */
	@Test
	public void j3ConnectButtonDisconnectsThenReconnectsTheSavedBand() throws Exception {
		HomePageActivity home = connectBand();
		assertEquals("Disconnect", label(home));

		click(home, R.id.search_button);
		assertEquals("Connect", label(home));
		assertEquals(21, YHApplication.mState);
		assertFalse(band.isConnected());

		click(home, R.id.search_button);
		// No new activity was started, so the reconnect went to the saved band without a device
		// list.
		assertNull("no device list", shadowOf((Activity) base).getNextStartedActivity());
		waitFor("the band ready again", () -> YHApplication.mState == 10 && band.isConnected(), 10000);
		assertTrue(YHApplication.isBluetoothConnection);
		assertEquals("Disconnect", label(home));
		assertEquals(base.getString(R.string.already_connected), toast());
		assertEquals(Host.BAND_ADDRESS, saved());
	}

	/**
	 * Settings' bind button opens the list with request code 100. Opening it ends the existing
	 * link and leaves the service's mStatus at 0 before any band is picked.
	 */
	@Test
	public void settingsBindButtonBindsThroughTheDeviceList() throws Exception {
		connectBand();
		SettingActivity settings = (SettingActivity) tab(4);
		click(settings, R.id.setting_bingbtn);
		DeviceListActivity list = openList(100);
		// the scan ends the old link
		assertFalse(band.isConnected());
		assertEquals(0, YHApplication.getInstance().mService.mStatus);
		ListView devices = devices(list);
		waitFor("the band in the list", () -> devices.getAdapter().getCount() > 0, 5000);
		shadowOf(devices).performItemClick(0);

		// Settings' result handler shows the bind-success toast and saves the address. The wait
		// below also needs isFirstConn cleared.
		settings.onActivityResult(100, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(base.getString(R.string.set_BingingSuccess), toast());
		assertEquals(Host.BAND_ADDRESS, saved());
		waitFor("the band ready", () -> !YHApplication.isFirstConn && YHApplication.mState == 10 && band.isConnected(), 10000);
		assertTrue(YHApplication.isBluetoothConnection);
		assertEquals("Disconnect", label((HomePageActivity) tab(0)));
	}

	/**
	 * A band in broadcast mode stays out of the list and appears once it leaves that mode. Cancel
	 * then stops the scan and finishes with RESULT_CANCELED, no result intent and nothing saved.
	 */
	@Test
	public void listSkipsBandsInBroadcastModeAndCancelStopsTheScan() throws Exception {
		band.broadcastMode = true;
		click(tab(0), R.id.search_button);
		DeviceListActivity list = openList(1);
		ListView devices = devices(list);
		// A fixed second of advertising, followed by running the looper, gives the list the chance
		// to add the band if it were going to.
		Thread.sleep(1000);
		idle();
		assertEquals(0, devices.getAdapter().getCount());
		// a length byte of 0x80 or more is read unsigned
		assertFalse(YHApplication.getInstance().mService.mBleController.checkIfBroadcastMode(new byte[] { (byte) 0x80, 9, 'Y', 'H' }));
		band.broadcastMode = false;
		waitFor("the band once discoverable", () -> devices.getAdapter().getCount() == 1, 5000);

		click(list, R.id.btn_cancel);
		assertScanStopped();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		assertNull(shadowOf(list).getResultIntent());
		assertEquals("", saved());
	}

	@Test
	public void aLostLinkIsClosedAndTheSavedBandReconnected() throws Exception {
		connectBand();
		// out of range: a link timeout
		BluetoothGatt lost = band.dropLink(8);
		waitFor("the link marked down", () -> YHApplication.mState == 21, 5000);
		assertTrue(shadowOf(lost).isClosed());
		waitFor("the band ready again", () -> YHApplication.mState == 10 && band.isConnected(), 10000);

		// a failed link: the adapter is cycled and the band tried again 2 s later
		band.dropLink(133);
		// Polls off the main looper until the service's handler has message 21 queued, so the idle
		// below runs it. The poll gives up after 5 s.
		long end = System.currentTimeMillis() + 5000;
		while (!YHService.mActivityHandler.hasMessages(21) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Timing the idle checks that handling the failed link does not hold the main thread for a
		// second or more.
		long start = System.currentTimeMillis();
		idle();
		assertTrue("the screen is not held", System.currentTimeMillis() - start < 1000);
		assertEquals(21, YHApplication.mState);
		// Advancing the looper clock by 2 s lets the delayed retry run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("the band ready again", () -> YHApplication.mState == 10 && band.isConnected(), 10000);
	}

	/**
	 * A state-change broadcast for Bluetooth off marks the link down and turns the button back to
	 * Connect. Connect then asks to enable Bluetooth with request code 2 instead of reconnecting.
	 */
	@Test
	public void bluetoothOffMarksTheLinkDownAndConnectAsksToTurnItOn() throws Exception {
		HomePageActivity home = connectBand();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		base.getApplicationContext().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle();
		assertEquals(21, YHApplication.mState);
		assertFalse(YHApplication.isBluetoothConnection);
		assertEquals("Connect", label(home));

		click(home, R.id.search_button);
		IntentForResult started = shadowOf((Activity) base).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());
		assertEquals(2, started.requestCode);
		// Half a second, with the looper run afterwards, gives any reconnect attempt the time to
		// show. The state must stay 21.
		Thread.sleep(500);
		idle();
		assertEquals("no reconnect while off", 21, YHApplication.mState);
		assertFalse(YHApplication.isBluetoothConnection);
	}
}
