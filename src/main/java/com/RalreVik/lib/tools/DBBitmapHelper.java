package com.RalreVik.lib.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the profile photo in bitmaptbl. The settings screen updates the one row it names, so that
 * row is made with the table.
 */
public class DBBitmapHelper extends SQLiteOpenHelper {

	public DBBitmapHelper(Context context) {
		super(context, "yh_bitmap.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bitmaptbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, year TEXT, month TEXT, day TEXT, obj BLOB)");
		db.execSQL("INSERT INTO bitmaptbl (name) VALUES (?)", new Object[] { "Jack" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
