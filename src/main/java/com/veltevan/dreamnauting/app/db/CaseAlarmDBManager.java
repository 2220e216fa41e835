/*
 * Keeps case alarms in table_case_alarm of case_alarm.db, keyed by an id the caller supplies,
 * through one writable handle that the constructor opens and that is shared until closeDB.
 * addOrUpdate looks up the id with queryAlarmByUin and then inserts or updates. The readers build
 * CaseAlarmModel objects from cursor rows, reading the details and logo_url fields from the
 * content and url columns. No method filters by userid, so rows of every user are read and deleted
 * together.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;

import java.util.ArrayList;
import java.util.List;

public class CaseAlarmDBManager {
	private static final String TABLE_CASE_ALARM = "table_case_alarm";
	private CaseAlarmDBHelper helper;
	private SQLiteDatabase db;

	public CaseAlarmDBManager(Context context) {
		helper = new CaseAlarmDBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add the alarm if its id is not stored yet, otherwise update it
	 */
	public void addOrUpdate(CaseAlarmModel alarm) {
		// queryAlarmByUin binds the id as text; SQLite applies the column's integer affinity when
		// comparing, so '7' matches id 7. Checking first keeps add from inserting a second row
		// with an existing id, which the primary key would reject with an exception.
		if (queryAlarmByUin(String.valueOf(alarm.id)) == null) {
			add(alarm);
		} else {
			updateAlarm(alarm);
		}
	}

	public void add(CaseAlarmModel alarm) {
		// A null alarm is skipped silently. The nine values bind by position in the column order
		// CaseAlarmDBHelper declares, and id is supplied by the caller rather than generated.
		if(alarm!=null){
		db.beginTransaction();
		try {
			db.execSQL(
				"INSERT INTO " + TABLE_CASE_ALARM + " VALUES(?,?,?,?,?,?,?,?,?)",
				new Object[] { alarm.id, alarm.title, alarm.details, alarm.logo_url, alarm.time_type, alarm.repeats, alarm.timestamp, alarm.is_clock, alarm.userid }
			);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		}
	}

	/**
	 * update the alarm row with the same id
	 */
	public void updateAlarm(CaseAlarmModel alarm) {
		ContentValues cv = new ContentValues();
		cv.put("title", alarm.title);
		cv.put("content", alarm.details);
		cv.put("url", alarm.logo_url);
		cv.put("time_type", alarm.time_type);
		cv.put("repeats", alarm.repeats);
		cv.put("timestamp", alarm.timestamp);
		cv.put("is_clock", alarm.is_clock);
		cv.put("userid", alarm.userid);

		// id is not among the updated values, so the row key stays fixed; an unknown id updates
		// nothing.
		String whereClause = "id = ?";
		String[] whereArgs = new String[] { String.valueOf(alarm.id) };
		db.update(TABLE_CASE_ALARM, cv, whereClause, whereArgs);
	}

	/**
	 * delete
	 */
	public void deleteAlarm(int id) {
		String whereClause = "id = ?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		db.delete(TABLE_CASE_ALARM, whereClause, whereArgs);
	}
	/**
	 * delete all alarms
	 */
	public void deleteAll() {
		// Matches rows whose id is greater than -1.
		String whereClause = "id >-1";
		db.delete(TABLE_CASE_ALARM, whereClause, null);
	}
	/**
	 * query all alarms, return list
	 */
	public List<CaseAlarmModel> query() {
		ArrayList<CaseAlarmModel> alarm_list = new ArrayList<CaseAlarmModel>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			CaseAlarmModel alarm = new CaseAlarmModel();
			alarm.id = c.getInt(c.getColumnIndex("id"));
			alarm.title = c.getString(c.getColumnIndex("title"));
			alarm.details = c.getString(c.getColumnIndex("content"));
			alarm.logo_url = c.getString(c.getColumnIndex("url"));
			alarm.time_type = c.getInt(c.getColumnIndex("time_type"));
			alarm.repeats = c.getString(c.getColumnIndex("repeats"));
			// timestamp is kept as text and parsed back, so a stored '12345' becomes 12345L. A
			// null or non-numeric value makes parseLong throw out of query.
			alarm.timestamp = Long.parseLong(c.getString(c.getColumnIndex("timestamp")));
			alarm.is_clock = c.getInt(c.getColumnIndex("is_clock"));
			alarm.userid = c.getInt(c.getColumnIndex("userid"));
			alarm_list.add(alarm);
		}
		c.close();
		return alarm_list;
	}

	/**
	 * first stored alarm, or null if there is none
	 */
	public CaseAlarmModel getAlarm() {
		CaseAlarmModel alarm = new CaseAlarmModel();
		try{
		Cursor c = queryTheCursor();
		c.moveToFirst();
		// Any exception, including a failed timestamp parse, is swallowed below, so the method
		// then returns the blank or partly filled model rather than null.
		if(c.getCount() == 0){
			alarm = null;
		}else{
		alarm.id = c.getInt(c.getColumnIndex("id"));
		alarm.title = c.getString(c.getColumnIndex("title"));
		alarm.details = c.getString(c.getColumnIndex("content"));
		alarm.logo_url = c.getString(c.getColumnIndex("url"));
		alarm.time_type = c.getInt(c.getColumnIndex("time_type"));
		alarm.repeats = c.getString(c.getColumnIndex("repeats"));
		alarm.timestamp = Long.parseLong(c.getString(c.getColumnIndex("timestamp")));
		alarm.is_clock = c.getInt(c.getColumnIndex("is_clock"));
		alarm.userid = c.getInt(c.getColumnIndex("userid"));
		}
		c.close();
		
		}catch(Exception e){
			
		}
		return alarm;
	}
	/**
	 * Returns every row with no userid filter; the caller must close the cursor.
	 */
	public Cursor queryTheCursor() {
		String sql = "SELECT * FROM " + TABLE_CASE_ALARM;
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	/**
	 * alarm with the given id, or null if there is none
	 */
	public CaseAlarmModel queryAlarmByUin(String uin) {
		CaseAlarmModel alarm = new CaseAlarmModel();
		Cursor c = queryByUinTheCursor(uin);
		if(c.getCount() == 0){
			alarm = null;
		}else{
		c.moveToFirst();
			alarm.id = c.getInt(c.getColumnIndex("id"));
			alarm.title = c.getString(c.getColumnIndex("title"));
			alarm.details = c.getString(c.getColumnIndex("content"));
			alarm.logo_url = c.getString(c.getColumnIndex("url"));
			alarm.time_type = c.getInt(c.getColumnIndex("time_type"));
			alarm.repeats = c.getString(c.getColumnIndex("repeats"));
			alarm.timestamp = Long.parseLong(c.getString(c.getColumnIndex("timestamp")));
			alarm.is_clock = c.getInt(c.getColumnIndex("is_clock"));
			alarm.userid = c.getInt(c.getColumnIndex("userid"));
		}
		c.close();
		return alarm;
	}
	public Cursor queryByUinTheCursor(String uin) {
		String sql = "SELECT * FROM " + TABLE_CASE_ALARM +" WHERE id = ?";
		Cursor c = db.rawQuery(sql, new String[]{uin});
		return c;
	}
	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
