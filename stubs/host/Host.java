/*
 * The app's start under Robolectric, its host here (no device or emulator): Bluetooth on, the
 * wristband stand-in in range, the manifest's YHService bound as Android would bind it (Robolectric
 * creates no service on bindService), then the manifest's launcher activity.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import band.Wristband;

import com.RalreVik.lib.bluetooth.YHService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Host {

	public static final String BAND_ADDRESS = "C4:BE:84:12:34:56";
	public static Wristband band;

	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> start() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		if (band != null) {
			band.shutdown();
		}
		band = new Wristband(BAND_ADDRESS, "YH Band");

		YHService service = Robolectric.buildService(YHService.class).create().get();
		Intent bindIntent = new Intent(app, YHService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
				new ComponentName(app, YHService.class), service.onBind(bindIntent));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(launcher, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
