/*
 * Creates and versions the SQLite file that keeps response texts under request ids; Android calls
 * onCreate when the file is new and onUpgrade when DATABASE_VERSION rises.
 */
package com.talvirex.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SQLite helper of OfflineCache's table "offline": a response text kept under its request id. */
public class OfflineDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "offline.db";

	private static final int DATABASE_VERSION = 1;

	public OfflineDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE offline (_id INTEGER PRIMARY KEY AUTOINCREMENT, request_id TEXT, request_response TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every cached row and then rebuilds the empty table.
		db.execSQL("DROP TABLE IF EXISTS offline");
		onCreate(db);
	}
}
