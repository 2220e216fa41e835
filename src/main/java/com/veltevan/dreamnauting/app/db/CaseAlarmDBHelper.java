/*
 * Creates and versions case_alarm.db with one table, table_case_alarm; CaseAlarmDBManager.add
 * binds its values in this table's column order.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CaseAlarmDBHelper extends SQLiteOpenHelper{

	private static final String TABLE_CASE_ALARM = "table_case_alarm";
	/**
	 * id is the INTEGER PRIMARY KEY, so two rows can never share an id.
	 */
	private String CREATE_TABLE_CASE_ALARM = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CASE_ALARM + "(id INTEGER PRIMARY KEY,title VARCHAR,content VARCHAR,url VARCHAR,time_type INTEGER,repeats VARCHAR,timestamp VARCHAR,is_clock INTEGER,userid INTEGER)";
	private static final String DATABASE_NAME = "case_alarm.db";
	private static final int DATABASE_VERSION = 3;


	public CaseAlarmDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CASE_ALARM);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so stored rows are discarded
		// rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASE_ALARM);
		onCreate(db);
	}
}
