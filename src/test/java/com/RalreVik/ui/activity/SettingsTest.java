/*
 * Drives the settings tab against the band, each test checking what reaches the band, what lands
 * in preferences or the database, and which toast the screen shows. The tests cover the basic
 * profile with its validation and unit switch, the three goal kinds, the clock, name and unit
 * frames, clearing the band behind a confirm dialog, picking and cropping the profile photo, and
 * the back button. The helpers fill fields and switch radio panels, then idle the main looper or
 * poll for a toast, because the band's acks arrive later on its own thread.
 */
package com.RalreVik.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.RalreVik.AppTestBase;
import com.RalreVik.R;
import com.RalreVik.lib.tools.DBBitmapHelper;
import com.RalreVik.lib.tools.YHApplication;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import band.Wristband;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	private Activity settings;

	private void type(int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private void check(int radio) {
		((RadioButton) settings.findViewById(radio)).setChecked(true);
		// Idling lets the panel switch run before fields on the new panel are looked up.
		idle();
	}

	/** Clicks id and waits for the toast with the text of string res. */
	private void clickForToast(int id, int res) throws InterruptedException {
		// Resetting first keeps a toast with the same text from an earlier click from ending the
		// wait.
		ShadowToast.reset();
		click(settings, id);
		String expected = settings.getString(res);
		waitFor("toast " + expected, () -> expected.equals(toast()), 5000);
	}

	private String pref(String key) {
		return settings.getSharedPreferences("USERS_INFO", 0).getString(key, null);
	}

	private List<String> profile() {
		// Same order as the saveBasic arguments, followed by sex and unit_memory.
		return Arrays.asList(pref("user_height"), pref("user_weight"), pref("user_step"), pref("user_age"),
				pref("user_sex"), pref("unit_memory"));
	}

	private void saveBasic(String height, String weight, String stride, String age, int sex) throws Exception {
		type(R.id.height_editText, height);
		type(R.id.weight_editText, weight);
		type(R.id.length_editText, stride);
		type(R.id.age_editText, age);
		// Clicking the sex button ends the entry; saving needs a separate click on the reset
		// button.
		click(settings, sex);
	}

	@Test
	public void j9BasicInfoIsFilledFromTheBandCheckedSavedAndSent() throws Exception {
		// band.user is {sex, age, height, weight, stride}; the band returns it in its reply to 66,
		// and the panel shows it.
		band.user = new int[] { 1, 30, 175, 70, 75 };
		connectBand();
		settings = tab(4);
		waitFor("the band's user data", () -> text(R.id.height_editText).equals("175"), 5000);
		check(R.id.radio_goald);
		// Switching panels rebuilds the fields, so their contents are waited for again.
		waitFor("the rebuilt panel filled", () -> text(R.id.height_editText).equals("175")
				&& text(R.id.age_editText).equals("30") && text(R.id.length_editText).equals("75"), 5000);

		saveBasic("180", "72", "78", "31", R.id.setting_female_bt);
		clickForToast(R.id.reset_button, R.string.save_informationSuccess);
		// Female goes out as 0 in byte 1 of frame 2, followed by age, height, weight and stride.
		assertArrayEquals(new int[] { 0, 31, 180, 72, 78 }, band.user);
		List<String> saved = Arrays.asList("180", "72", "78", "31", "0", "false");
		assertEquals(saved, profile());

		saveBasic("181", "73", "79", "3", R.id.setting_male_bt);
		// An age of 3 is refused with the USA message, even in metric units.
		clickForToast(R.id.reset_button, R.string.write_personalInformationUSA);
		type(R.id.age_editText, "32");
		type(R.id.height_editText, "300");
		// A height of 300 is outside the metric range and an empty height shows nothing; none of
		// the three refusals sends frame 2 or changes the stored profile.
		clickForToast(R.id.reset_button, R.string.write_personalInformation);
		type(R.id.height_editText, "");
		click(settings, R.id.reset_button);
		assertEquals(1, sent(2));
		assertEquals(saved, profile());

		check(R.id.radio_basic);
		((Spinner) settings.findViewById(R.id.bluetooth_deviceTimeType)).setSelection(1);
		// Spinner item 1 picks USA units, which the band learns from frame 0x0F.
		waitFor("miles on the band", () -> band.miles, 5000);
		check(R.id.radio_goald);
		// The height label now reads inches, while the field keeps the stored 180 as it was.
		assertEquals(settings.getString(R.string.settingView_unit_inches), text(R.id.textView_height));
		waitFor("the rebuilt panel filled", () -> text(R.id.height_editText).equals("180"), 5000);
		saveBasic("70", "160", "30", "40", R.id.setting_male_bt);
		clickForToast(R.id.reset_button, R.string.save_informationSuccess);
		// In USA units, height 70 and weight 160 are in range and are sent as typed.
		assertArrayEquals(new int[] { 1, 40, 70, 160, 30 }, band.user);
		assertEquals(Arrays.asList("70", "160", "30", "40", "1", "true"), profile());
		// unit_memory and device_timeType both record the USA choice.
		assertEquals("true", pref("device_timeType"));
	}

	/** Chooses kind on the goal panel, enters value, sets it and waits for the band's ack. */
	private void setGoal(int kind, String value) throws InterruptedException {
		// Choosing the kind first sets the unit the typed value is read in.
		click(settings, kind);
		type(R.id.goald_textView, value);
		clickForToast(R.id.set_daily_goald, R.string.set_stepSuccess_goal);
	}

	@Test
	public void j10EachGoalKindReachesTheBandAndIsKept() throws Exception {
		connectBand();
		settings = tab(4);
		check(R.id.radio_pedometer);

		setGoal(R.id.set_steps_value_btn, "12000");
		// Kind 0 is steps; frame 0x0B holds the kind in byte 1 and the value in bytes 2 to 5.
		assertEquals(0, band.goalKind);
		assertEquals(12000, band.goalValue);
		setGoal(R.id.set_distance_value_btn, "8");
		assertEquals(1, band.goalKind);
		// A distance of 8 km is sent in hundredths, 800.
		assertEquals(800, band.goalValue);
		setGoal(R.id.set_calories_value_btn, "450");
		assertEquals(2, band.goalKind);
		assertEquals(450, band.goalValue);
		assertEquals(3, sent(0x0B));
		// Each kind keeps its own value, but only the last chosen kind's flag is "true".
		assertEquals(Arrays.asList("12000", "8", "450", "true", "false", "false"), Arrays.asList(pref("sport_step"),
				pref("sport_distance"), pref("sport_calories"), pref("sport_type_Calories"),
				pref("sport_type_Distance"), pref("sport_type_Steps")));
	}

	@Test
	public void j11ClockNameAndUnitReachTheBand() throws Exception {
		connectBand();
		settings = tab(4);
		// Counted first, because connecting may already have sent 0x37 frames.
		long frames37 = sent(0x37);

		clickForToast(R.id.setting_pedometer_get_time, R.string.set_timeSuccess);
		// Setting the clock sends one frame 1 and one more 0x37.
		assertEquals(1, sent(1));
		assertEquals(frames37 + 1, sent(0x37));
		Calendar clock = Calendar.getInstance();
		// The band decoded BCD bytes, with year offset 2000 and months 1 to 12, while Calendar
		// counts months from 0.
		clock.set(band.clock[0], band.clock[1] - 1, band.clock[2], band.clock[3], band.clock[4], band.clock[5]);
		assertEquals(System.currentTimeMillis(), clock.getTimeInMillis(), 60000);

		type(R.id.setting_pedometer_set_id, "Walker 2");
		clickForToast(R.id.setting_pedometer_get_id, R.string.set_nameSuccess);
		assertEquals("Walker 2", band.name);
		// Polled, because the 0x2E frame only follows the rename's ack.
		waitFor("the frame after a rename", () -> sent(0x2E) == 1, 5000);
		type(R.id.setting_pedometer_set_id, "abcdefghijklmno");
		clickForToast(R.id.setting_pedometer_get_id, R.string.set_IDValue);
		type(R.id.setting_pedometer_set_id, "");
		clickForToast(R.id.setting_pedometer_get_id, R.string.set_IDValue);
		// The 15-character name and the empty name are both refused, so only the first rename sent
		// a frame 61.
		assertEquals(1, sent(61));

		((Spinner) settings.findViewById(R.id.bluetooth_deviceTimeType)).setSelection(1);
		// One spinner change sets both miles (0x0F byte 1 = 1) and the USA clock (0x37 byte 1 =
		// 0).
		waitFor("USA units on the band", () -> band.miles && band.usaClock, 5000);
		// The unit switch has sent a second 0x37 since the count was taken.
		assertEquals(frames37 + 2, sent(0x37));
		waitFor("the USA clock text", () -> text(R.id.setting_pedometer_set_time)
				.startsWith(DateFormat.format("MM-dd-yyyy  ", System.currentTimeMillis()).toString()), 5000);
	}

	@Test
	public void j12ClearingTheBandAsksFirst() throws Exception {
		// Stored totals make the clear visible: command 4 empties the band's maps.
		band.totals.put(Wristband.day(0), new int[] { 5000, 20000, 350000, 60 });
		connectBand();
		settings = tab(4);

		click(settings, R.id.setting_restart);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancelling the dialog sends no frame 4.
		assertEquals(0, sent(4));

		ShadowToast.reset();
		click(settings, R.id.setting_restart);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String cleared = settings.getString(R.string.popu_message_success);
		waitFor("the cleared toast", () -> cleared.equals(toast()), 5000);
		assertEquals(1, sent(4));
		assertTrue(band.totals.isEmpty());
	}

	@Test
	public void j13PickedAndCroppedPhotoIsShownAndStored() throws Exception {
		settings = tab(4);
		click(settings, R.id.imageView1);
		// No band is needed for the photo; the pick is started from the tab host with request code
		// 11.
		IntentForResult pick = shadowOf((Activity) base).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(11, pick.requestCode);

		((SettingActivity) settings).onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// The pick's result makes the screen ask for a crop, with request code 13.
		IntentForResult crop = shadowOf((Activity) base).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(13, crop.requestCode);

		Bitmap photo = Bitmap.createBitmap(30, 15, Bitmap.Config.ARGB_8888);
		((SettingActivity) settings).onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The 30 by 15 cropped bitmap becomes the image view's background and is stored as PNG
		// bytes in bitmaptbl.
		BitmapDrawable shown = (BitmapDrawable) settings.findViewById(R.id.imageView1).getBackground();
		assertEquals(30, shown.getBitmap().getWidth());
		SQLiteDatabase db = new DBBitmapHelper(settings).getReadableDatabase();
		Cursor row = db.rawQuery("select obj from bitmaptbl where name='Jack'", null);
		assertTrue(row.moveToFirst());
		byte[] png = row.getBlob(0);
		assertEquals(30, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		row.close();
		db.close();

		stopApp();
		// A full restart shows the photo is loaded again from the table.
		startApp();
		settings = tab(4);
		shown = (BitmapDrawable) settings.findViewById(R.id.imageView1).getBackground();
		assertEquals(30, shown.getBitmap().getWidth());
	}

	@Test
	public void j14BackReturnsToTheTabs() throws Exception {
		connectBand();
		settings = tab(4);
		click(settings, R.id.back_button);
		// Back starts the tab host, finishes settings and writes "false" to settingsTime in
		// user_info.
		Intent next = shadowOf((Activity) base).getNextStartedActivity();
		assertEquals(BaseViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		SharedPreferences userInfo = settings.getSharedPreferences("user_info", 0);
		assertEquals("false", userInfo.getString("settingsTime", null));
		// The new host is built from that intent, and its current activity still shows the band
		// connected.
		settings = ((ActivityGroup) Robolectric.buildActivity(BaseViewActivity.class, next).setup().get()).getCurrentActivity();
		assertEquals("Disconnect", text(R.id.search_button));
		assertEquals(10, YHApplication.mState);
	}
}
