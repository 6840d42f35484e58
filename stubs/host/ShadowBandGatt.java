/*
 * Robolectric host fix, not app code: Robolectric's BluetoothGatt answers discovery at once and
 * keeps only the last written bytes. This one hands service discovery, each written frame and the
 * close to the wristband stand-in, which answers later on its own thread, as a band does.
 */
package host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import band.Wristband;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowBandGatt extends ShadowBluetoothGatt {

	@RealObject
	private BluetoothGatt gatt;

	@Implementation
	protected boolean discoverServices() {
		Wristband band = Wristband.of(gatt);
		if (band != null) {
			band.later(gatt, () -> ShadowBandGatt.super.discoverServices());
		}
		return band != null;
	}

	@Implementation
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		byte[] frame = characteristic.getValue().clone();
		boolean written = super.writeCharacteristic(characteristic);
		Wristband band = Wristband.of(gatt);
		if (written && band != null) {
			band.receive(gatt, frame);
		}
		return written;
	}

	@Implementation
	protected void close() {
		super.close();
		Wristband band = Wristband.of(gatt);
		if (band != null) {
			band.closed(gatt);
		}
	}
}
