package com.RalreVik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.RalreVik.lib.bluetooth.TransmitData;
import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.lib.tools.ResolveData;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.lib.tools.YHHandler;
import com.RalreVik.ui.activity.BaseViewActivity;
import com.RalreVik.ui.activity.DeviceListActivity;
import com.RalreVik.ui.activity.HomePageActivity;
import com.RalreVik.ui.activity.SettingActivity;
import com.RalreVik.ui.view.SettingView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import band.Wristband;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its start does, with the app's static state as it is in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static Map<Field, Object> initialStatics;

	protected BaseViewActivity base;
	protected Wristband band;

	@Before
	public void startApp() throws Exception {
		resetStatics();
		prepare();
		base = (BaseViewActivity) Host.start().get();
		band = Host.band;
	}

	@After
	public void stopApp() {
		ResolveData.syncThreadStop();
		band.shutdown();
	}

	/** Runs before the start, for state that the start reads. */
	protected void prepare() {
	}

	/**
	 * Binds the band as a new user does: Home's connect button, the device list, a tap on the band;
	 * returns when the app is ready (state 10).
	 */
	protected HomePageActivity connectBand() throws Exception {
		HomePageActivity home = (HomePageActivity) tab(0);
		click(home, R.id.search_button);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
				shadowOf((Activity) base).getNextStartedActivity()).setup().get();
		ListView devices = (ListView) list.findViewById(R.id.new_devices);
		waitFor("the band in the list", () -> devices.getAdapter().getCount() > 0, 5000);
		shadowOf(devices).performItemClick(0);
		home.onActivityResult(1, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitFor("the band ready", () -> YHApplication.mState == 10, 10000);
		return home;
	}

	private static void resetStatics() throws Exception {
		Class<?>[] classes = { YHApplication.class, ResolveData.class, YHHandler.class, TransmitData.class,
				YHService.class, SettingActivity.class, SettingView.class, BaseViewActivity.class };
		boolean first = initialStatics == null;
		if (first) {
			initialStatics = new HashMap<Field, Object>();
		}
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("instance")) {
					continue;
				}
				f.setAccessible(true);
				if (first) {
					initialStatics.put(f, f.get(null));
				} else {
					f.set(null, initialStatics.get(f));
				}
				if (f.get(null) instanceof Collection) {
					((Collection<?>) f.get(null)).clear();
				}
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds; fails after timeoutMs. */
	protected static void waitFor(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** Selects tab index and returns the activity that it shows. */
	protected Activity tab(int index) {
		((TabHost) base.findViewById(R.id.tabhost)).setCurrentTab(index);
		idle();
		return ((ActivityGroup) base).getCurrentActivity();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The frames the band got whose command byte is command. */
	protected long sent(int command) {
		return band.received.stream().filter(f -> (f[0] & 0xff) == command).count();
	}
}
