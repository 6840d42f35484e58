/*
 * Checks the settings panel's rules one at a time: the basic data ranges for each unit system, the
 * goal value's byte layout, the weighted name length, the USA distance conversion, what happens
 * without a band, and that the clock threads end with the screen. save() types four values, clears
 * TransmitData.userInfo and counts an input as taken when no toast shows and userInfo holds five
 * entries, so each case is a single string of four space-separated values.
 */
package com.RalreVik.ui.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.RalreVik.AppTestBase;
import com.RalreVik.R;
import com.RalreVik.lib.bluetooth.TransmitData;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.ui.activity.SettingActivity;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingViewRulesTest extends AppTestBase {

	private Activity settings;

	private void type(int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}

	private void panel(int radio) {
		((RadioButton) settings.findViewById(radio)).setChecked(true);
		idle();
	}

	/** Clicks id on the settings screen and returns the toast it shows, or null. */
	private String toastOf(int id) {
		ShadowToast.reset();
		click(settings, id);
		return toast();
	}

	/** Saves "height weight stride age"; returns the toast, or "ok" when the values were taken. */
	private String save(String values) {
		String[] v = values.split(" ");
		type(R.id.height_editText, v[0]);
		type(R.id.weight_editText, v[1]);
		type(R.id.length_editText, v[2]);
		type(R.id.age_editText, v[3]);
		TransmitData.userInfo.clear();
		String shown = toastOf(R.id.reset_button);
		// No toast and five userInfo entries must go together; either one without the other fails
		// for that input.
		assertEquals(values, shown == null, TransmitData.userInfo.size() == 5);
		return shown == null ? "ok" : shown;
	}

	@Test
	public void basicDataIsCheckedAgainstTheRangesOfTheChosenUnits() throws Exception {
		settings = tab(4);
		panel(R.id.radio_goald);
		String metric = settings.getString(R.string.write_personalInformation);
		String usa = settings.getString(R.string.write_personalInformationUSA);

		for (String ok : new String[] { "1 20 30 5", "250 150 150 250", "250.9 20.6 30 30" }) {
			// Metric bounds: height up to 250.9, weight 20 to 150, stride 30 to 150, age 5 to 250;
			// the typed value is checked, so 250.9 passes while 251 fails.
			assertEquals(ok, "ok", save(ok));
		}
		// The last accepted entry is stored rounded: 250.9 becomes 251 and 20.6 becomes 21.
		assertEquals("251", YHApplication.userHeight);
		assertEquals("21", YHApplication.userWeight);
		for (String age : new String[] { "170 65 70 4", "170 65 70 251" }) {
			// An age error shows the USA message in either unit system.
			assertEquals(age, usa, save(age));
		}
		for (String out : new String[] { "0 65 70 30", "251 65 70 30", "170 19 70 30", "170 151 70 30",
				"170 65 29 30", "170 65 151 30" }) {
			assertEquals(out, metric, save(out));
		}

		YHApplication.isUSA = true;
		// isUSA is set directly; the USA bounds are height 1 to 98, weight 45 to 331, stride 12 to
		// 59 and age from 5.
		for (String ok : new String[] { "1 45 12 5", "98 331 59 250", "70.5 150.5 30.5 30" }) {
			assertEquals(ok, "ok", save(ok));
		}
		for (String out : new String[] { "0 150 30 30", "99 150 30 30", "70 44 30 30", "70 332 30 30",
				"70 150 11 30", "70 150 60 30", "70 150 30 4" }) {
			assertEquals(out, usa, save(out));
		}
	}

	@Test
	public void goalValuesAreWrittenBigEndianInBytesTwoToFive() {
		SettingView view = new SettingView(tab(4), 1);
		for (int n : new int[] { 0, 9, 255, 256, 0x1234, 0xFFFF, 0x10000, 0x123456, 0xFFFFFF }) {
			byte[] num = new byte[16];
			// Filling with 0x77 shows that only bytes 2 to 5 are written; 0x123456 gives 00 12 34
			// 56 there.
			java.util.Arrays.fill(num, (byte) 0x77);
			view.getByteNum(num, n);
			byte[] expected = { 0x77, 0x77, (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0x77 };
			assertArrayEquals("value " + n, expected, java.util.Arrays.copyOf(num, 7));
		}
	}

	@Test
	public void aNameTakesOneToFourteenWeightedCharacters() {
		settings = tab(4);
		String refused = settings.getString(R.string.set_IDValue);
		String[] names = { "abcdefghijklmn", "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9",
				"\u6b65\u6b65\u6b65\u6b65\u6b65\u6b65\u6b65", "abcdefghijklmno", "\u6b65\u6b65\u6b65\u6b65\u6b65\u6b65\u6b65a", "" };
		for (int i = 0; i < names.length; i++) {
			// Emptied before each try, so a refusal shows as length 0.
			TransmitData.deviceId = new char[0];
			type(R.id.setting_pedometer_set_id, names[i]);
			String shown = toastOf(R.id.setting_pedometer_get_id);
			if (i < 3) {
				assertNull(names[i], shown);
				// An accepted name fills deviceId to 14 characters, however many were typed.
				assertEquals(names[i], 14, TransmitData.deviceId.length);
			} else {
				// The third name's seven characters count two each, so one more letter makes 15;
				// that name, 15 plain letters and the empty name are all refused.
				assertEquals(names[i], refused, shown);
				assertEquals(names[i], 0, TransmitData.deviceId.length);
			}
		}
	}

	@Test
	public void aUsaDistanceGoalIsSentInHundredthsOfKilometres() throws Exception {
		connectBand();
		settings = tab(4);
		((Spinner) settings.findViewById(R.id.bluetooth_deviceTimeType)).setSelection(1);
		idle();
		panel(R.id.radio_pedometer);
		click(settings, R.id.set_distance_value_btn);
		assertEquals(settings.getString(R.string.settingView_unit_miles),
				((TextView) settings.findViewById(R.id.set_values_Type_tv)).getText().toString());
		type(R.id.goald_textView, "5");
		click(settings, R.id.set_daily_goald);
		waitFor("the goal on the band", () -> band.goalKind == 1, 5000);
		// 5 miles, about 8.047 km, is sent in hundredths as 805.
		assertEquals(805, band.goalValue);
	}

	@Test
	public void withoutTheBandNothingIsSentButTheGoalIsKept() throws Exception {
		settings = tab(4);
		String notConnected = settings.getString(R.string.home_page_blutooth_dialog);
		assertEquals(notConnected, toastOf(R.id.setting_restart));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(notConnected, toastOf(R.id.setting_pedometer_get_time));

		panel(R.id.radio_pedometer);
		// no kind chosen yet: the goal is empty and nothing is set
		assertNull(toastOf(R.id.set_daily_goald));
		assertNull(settings.getSharedPreferences("USERS_INFO", 0).getString("sport_type_Steps", null));
		click(settings, R.id.set_calories_value_btn);
		type(R.id.goald_textView, "450");
		// Once a kind is chosen, the goal is stored and no toast shows, even though no frame can
		// be sent.
		assertNull(toastOf(R.id.set_daily_goald));
		assertEquals("450", settings.getSharedPreferences("USERS_INFO", 0).getString("sport_calories", null));
		assertEquals("true", settings.getSharedPreferences("USERS_INFO", 0).getString("sport_type_Calories", null));
		assertTrue(band.received.isEmpty());
	}

	@Test
	public void theClockStopsWithTheScreen() throws Exception {
		Set<Thread> before = clocks();
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
		// Waits for a TimeThread or TimeThread2 that was not running before the screen was built.
		waitFor("the clock", () -> !before.containsAll(clocks()), 5000);
		Set<Thread> started = clocks();
		started.removeAll(before);
		screen.destroy();
		// Each clock thread this screen started must end within 3 s of destroy.
		for (Thread clock : started) {
			clock.join(3000);
			assertFalse(clock.isAlive());
		}
	}

	private static Set<Thread> clocks() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof SettingView.TimeThread || t instanceof SettingView.TimeThread2)
				.collect(Collectors.toSet());
	}
}
