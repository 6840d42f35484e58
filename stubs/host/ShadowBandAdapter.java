/*
 * Robolectric host fix, not app code: Robolectric's adapter only records a scan. This one also
 * tells the wristband stand-in in range, which then advertises to the scan.
 */
package host;

import android.bluetooth.BluetoothAdapter;

import band.Wristband;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowBandAdapter extends ShadowBluetoothAdapter {

	@Implementation
	protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(callback);
		if (Wristband.nearby != null) {
			Wristband.nearby.advertiseTo(callback);
		}
		return started;
	}
}
