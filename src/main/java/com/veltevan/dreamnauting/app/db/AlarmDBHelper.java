package com.veltevan.dreamnauting.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns alarm.db: table_alarm holds each user's wake-up alarm. Columns are in the order AlarmDBManager inserts by position.
 */
public class AlarmDBHelper extends SQLiteOpenHelper{

	private static final String TABLE_ALARM = "table_alarm";
	private String CREATE_TABLE_ALARM = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ALARM + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,vibration INTEGER,enable INTEGER,silence INTEGER,ringtone INTEGER,ringtone_name VARCHAR,name VARCHAR,declaration VARCHAR,volume INTEGER,repeat_day_of_week VARCHAR,hour INTEGER,minute INTEGER,dur INTEGER,userid INTEGER)";
	private static final String DATABASE_NAME = "alarm.db";
	private static final int DATABASE_VERSION = 1;


	public AlarmDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_ALARM);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
		onCreate(db);
	}
}
