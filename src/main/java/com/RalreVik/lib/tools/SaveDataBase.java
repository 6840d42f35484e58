/*
 * Stores one row per day of band data in a SQLite table found by year, month and day columns, and
 * stores small string values in the "save_data" shared preferences. Each public method opens its
 * own helper and database, does one query, insert or update, and closes it again, so no connection
 * lasts between calls. Inserting adds a row even when the day already has one, while updating
 * rewrites the rows that match the day, so the caller chooses which one to call. Both writes then
 * record that day's date under the "date" key.
 */
package com.RalreVik.lib.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.RalreVik.lib.classes.PedoMeter;

/**
 * Keeps one PedoMeter row per day in db_pedometer_info, and small values under keys.
 */
public class SaveDataBase {

	private static final String TABLE = "db_pedometer_info";
	/**
	 * Used by both the query and the update, with dayArgs filling the three placeholders in this
	 * order, so reading and rewriting always pick out the same day.
	 */
	private static final String WHERE_DAY = "pedometer_year=? AND pedometer_month=? AND pedometer_day=?";

	/**
	 * Year, month and day are INTEGER columns, so text such as "07" matches the day 7.
	 */
	public static class SaveDataBaseHelp extends SQLiteOpenHelper {

		public SaveDataBaseHelp(Context context) {
			super(context, "yh_pedometer.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " pedometer_year INTEGER, pedometer_month INTEGER, pedometer_day INTEGER,"
					+ " pedometer_steps INTEGER, pedometer_calories INTEGER, pedometer_distance INTEGER,"
					+ " pedometer_activity_time INTEGER, pedometer_daily_goal INTEGER,"
					+ " pedometer_sleep_time INTEGER, pedometer_slept TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * The stored day, or null when there is none.
	 */
	public static PedoMeter getPedometerInfo(Context context, int year, int month, int day) {
		// The helper's onCreate builds the table the first time the database file is opened, so
		// reading works on a fresh install and finds nothing.
		SQLiteDatabase db = new SaveDataBaseHelp(context).getReadableDatabase();
		Cursor cu = db.query(TABLE, null, WHERE_DAY, dayArgs(year, month, day), null, null, null);
		PedoMeter pedoMeter = null;
		// moveToFirst is false when no row matches, which leaves pedoMeter null. When several rows
		// match, only the first one is read.
		if (cu.moveToFirst()) {
			pedoMeter = new PedoMeter();
			// The date fields come from the arguments, not from the cursor, because they are the
			// values the row was matched on.
			pedoMeter.year = year;
			pedoMeter.month = month;
			pedoMeter.day = day;
			pedoMeter.steps = cu.getInt(cu.getColumnIndex("pedometer_steps"));
			pedoMeter.calories = cu.getInt(cu.getColumnIndex("pedometer_calories"));
			pedoMeter.distance = cu.getInt(cu.getColumnIndex("pedometer_distance"));
			pedoMeter.activityTime = cu.getInt(cu.getColumnIndex("pedometer_activity_time"));
			pedoMeter.dailyGoal = cu.getInt(cu.getColumnIndex("pedometer_daily_goal"));
			pedoMeter.sleepTime = cu.getInt(cu.getColumnIndex("pedometer_sleep_time"));
			// The column holds the comma-joined text that getValues writes, so "0,-1,3" gives slot
			// values 0, -1 and 3. A stored array of 96 entries gives 96 parts.
			String[] slept = cu.getString(cu.getColumnIndex("pedometer_slept")).split(",");
			for (int i = 0; i < slept.length; i++) {
				pedoMeter.slept[i] = Integer.parseInt(slept[i]);
			}
		}
		// The cursor is closed before its database.
		cu.close();
		db.close();
		return pedoMeter;
	}

	/**
	 * Saving or updating a day also keeps that day under "date", the last day the sync reached.
	 */
	public static void savePedometerInfo(Context context, PedoMeter pedoMeter) {
		SQLiteDatabase db = new SaveDataBaseHelp(context).getWritableDatabase();
		db.insert(TABLE, null, getValues(pedoMeter));
		db.close();
		// Written after the database is closed. For example, day 2014, 7, 9 is stored under "date"
		// as "2014-07-09".
		saveUserInfo(context, "date", getDate(pedoMeter));
	}

	public static void updatePedometerInfo(Context context, PedoMeter pedoMeter) {
		SQLiteDatabase db = new SaveDataBaseHelp(context).getWritableDatabase();
		// If no row matches the day, nothing in the table changes, but "date" is still saved
		// below.
		db.update(TABLE, getValues(pedoMeter), WHERE_DAY, dayArgs(pedoMeter.year, pedoMeter.month, pedoMeter.day));
		db.close();
		saveUserInfo(context, "date", getDate(pedoMeter));
	}

	public static void saveUserInfo(Context context, String key, String value) {
		// commit writes to storage before it returns. Its true or false result is not used.
		context.getSharedPreferences("save_data", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Returns defValue when the key has never been saved.
	 */
	public static String getSaveDate(Context context, String key, String defValue) {
		return context.getSharedPreferences("save_data", Context.MODE_PRIVATE).getString(key, defValue);
	}

	private static ContentValues getValues(PedoMeter pedoMeter) {
		ContentValues values = new ContentValues();
		values.put("pedometer_year", pedoMeter.year);
		values.put("pedometer_month", pedoMeter.month);
		values.put("pedometer_day", pedoMeter.day);
		values.put("pedometer_steps", pedoMeter.steps);
		values.put("pedometer_calories", pedoMeter.calories);
		values.put("pedometer_distance", pedoMeter.distance);
		values.put("pedometer_activity_time", pedoMeter.activityTime);
		values.put("pedometer_daily_goal", pedoMeter.dailyGoal);
		values.put("pedometer_sleep_time", pedoMeter.sleepTime);
		StringBuilder slept = new StringBuilder();
		for (int i = 0; i < pedoMeter.slept.length; i++) {
			// A comma goes before every entry except the first, so 96 slots give 95 commas and no
			// trailing comma.
			slept.append(i == 0 ? "" : ",").append(pedoMeter.slept[i]);
		}
		values.put("pedometer_slept", slept.toString());
		return values;
	}

	private static String[] dayArgs(int year, int month, int day) {
		// Plain decimal text with no padding: month 7 becomes "7".
		return new String[] { String.valueOf(year), String.valueOf(month), String.valueOf(day) };
	}

	private static String getDate(PedoMeter pedoMeter) {
		// Pads to a fixed width, so 2014, 7, 9 becomes "2014-07-09", which is the form
		// CalendarUtil parses.
		return String.format("%04d-%02d-%02d", pedoMeter.year, pedoMeter.month, pedoMeter.day);
	}
}
