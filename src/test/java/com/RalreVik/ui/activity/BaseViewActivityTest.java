/*
 * Starts the app with stored user settings (a distance goal of 5 and the time-type flag) and
 * checks what the start shows. That covers the five tabs and their screens, Home's zeroed figures,
 * goal ring and buttons, the units read from the settings, and the quit dialog on Back. A second
 * test builds Home alone on a device without Bluetooth.
 */
package com.RalreVik.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.RalreVik.AppTestBase;
import com.RalreVik.R;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.ui.view.HomeRoundView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class BaseViewActivityTest extends AppTestBase {

	/**
	 * Written before the start because the start reads USERS_INFO. All three values are stored as
	 * strings.
	 */
	@Override
	protected void prepare() {
		RuntimeEnvironment.getApplication().getSharedPreferences("USERS_INFO", 0).edit()
				.putString("sport_type_Distance", "true").putString("sport_distance", "5")
				.putString("device_timeType", "true").commit();
	}

	@Test
	public void startShowsTheTabsAndHomeWithTheStoredGoalAndUnit() {
		String[] labels = { "Home", "Sleep", "Activity", "Progress", "Settings" };
		Class<?>[] screens = { HomePageActivity.class, SleepActivity.class, ActivityActivity.class,
				ProgressActivity.class, SettingActivity.class };
		TabWidget tabs = (TabWidget) base.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getTabCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.label)).getText().toString());
			assertTrue(labels[i], screens[i].isInstance(tab(i)));
		}

		HomePageActivity home = (HomePageActivity) tab(0);
		int[] values = { R.id.textView2, R.id.textView4, R.id.textView6, R.id.textView8 };
		String[] shown = { "0", "0", "0", "00:00" };
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], ((TextView) home.findViewById(values[i])).getText().toString());
		}
		// Home puts its goal ring first in the shared dataGoaldLayout.
		assertTrue(YHApplication.dataGoaldLayout.getChildAt(0) instanceof HomeRoundView);
		int[] buttons = { R.id.setting_btn, R.id.search_button, R.id.start_btn, R.id.sync_btn };
		String[] captions = { "Settings", "Connect", "Start", "Sync" };
		for (int i = 0; i < 4; i++) {
			assertEquals(captions[i], ((TextView) home.findViewById(buttons[i])).getText().toString());
		}
		assertNotNull(YHApplication.getInstance().mService);

		// After this start isUSA is true, so Home's distance unit reads miles.
		assertTrue(YHApplication.isSportDistance);
		assertEquals("5", YHApplication.sportDistance);
		assertTrue(YHApplication.isUSA);
		assertEquals("miles", ((TextView) home.findViewById(R.id.textView7)).getText().toString());

		// Key down alone opens the quit dialog. Key up must not finish the current screen, leaving
		// the choice to the dialog.
		base.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		assertEquals("Quit the app?", shadowOf(quit).getMessage().toString());
		base.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("the dialog decides", base.getCurrentActivity().isFinishing());
	}

	@Test
	public void withoutBluetoothHomeSaysSoAndCloses() {
		// Without Bluetooth, Home shows the bluetooth_useType toast and finishes itself during
		// setup.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// as Android does for a connection that was never bound
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		assertEquals(base.getString(R.string.bluetooth_useType), toast());
		assertTrue(home.get().isFinishing());
		// Destroying it runs Home's teardown while unbinding throws. The test passes only if that
		// teardown completes.
		home.destroy();
	}
}
