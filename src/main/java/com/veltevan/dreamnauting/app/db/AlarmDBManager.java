/*
 * Stores per-user alarm rows in table_alarm through one writable SQLiteDatabase that the
 * constructor opens and every method shares. Writes go through add or updateAlarm, and addOrUpdate
 * picks between them. Reads copy each cursor row, column by column, into AlarmModel objects, using
 * queryTheCursor or queryByUinTheCursor for the SQL. The reading methods close those cursors
 * themselves; outside callers of the two cursor methods must close their own.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltevan.dreamnauting.app.db.model.AlarmModel;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBManager {
	private static final String TABLE_ALARM = "table_alarm";
	private AlarmDBHelper helper;
	private SQLiteDatabase db;

	public AlarmDBManager(Context context) {
		helper = new AlarmDBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add the alarm if the user has none yet, otherwise update it
	 */
	public void addOrUpdate(AlarmModel alarm, int userid) {
		// getAlarm only tells whether the user has any alarm row. The update branch then targets
		// the row whose _id equals alarm._id, so the userid argument chooses the branch but not
		// which row changes. If getAlarm hits an exception it returns a non-null model, which also
		// leads here to updateAlarm.
		if (getAlarm(userid) == null) {
			add(alarm);
		} else {
			updateAlarm(alarm);
		}
	}

	public void add(AlarmModel alarm) {
		// Values bind by position, so their order must follow the table's declared column order.
		// If execSQL throws, endTransaction runs without setTransactionSuccessful, so the insert
		// is rolled back and the exception propagates.
		db.beginTransaction();
		try {
			// first column (_id) is left null so the database assigns it
			db.execSQL(
				"INSERT INTO " + TABLE_ALARM + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { null, alarm.vibration, alarm.enable, alarm.silence, alarm.ringtone, alarm.ringtone_name, alarm.name, alarm.declaration, alarm.volume, alarm.repeat_day_of_week, alarm.hour, alarm.minute, alarm.dur, alarm.userid }
			);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * update the alarm row with the same _id
	 */
	public void updateAlarm(AlarmModel alarm) {
		ContentValues cv = new ContentValues();
		cv.put("vibration", alarm.vibration);
		cv.put("enable", alarm.enable);
		cv.put("silence", alarm.silence);
		cv.put("ringtone", alarm.ringtone);
		cv.put("ringtone_name", alarm.ringtone_name);
		cv.put("name", alarm.name);
		cv.put("declaration", alarm.declaration);
		cv.put("volume", alarm.volume);
		cv.put("repeat_day_of_week", alarm.repeat_day_of_week);
		cv.put("hour", alarm.hour);
		cv.put("minute", alarm.minute);
		cv.put("dur", alarm.dur);
		cv.put("userid", alarm.userid);

		// _id is not among the updated values, so the matched row keeps its key. If no row has
		// this _id, update changes nothing and its returned row count is discarded.
		String whereClause = "_id = ?";
		String[] whereArgs = new String[] { String.valueOf(alarm._id) };
		db.update(TABLE_ALARM, cv, whereClause, whereArgs);
	}

	/**
	 * delete
	 */
	public void deleteAlarm(AlarmModel alarm) {
		String whereClause = "_id = ?";
		String[] whereArgs = new String[] { String.valueOf(alarm._id) };
		db.delete(TABLE_ALARM, whereClause, whereArgs);
	}
	/**
	 * delete all alarms
	 */
	public void deleteAll() {
		// Matches only rows whose _id is greater than -1; a null whereArgs is accepted because the
		// clause has no placeholders.
		String whereClause = "_id >-1";
		db.delete(TABLE_ALARM, whereClause, null);
	}
	/**
	 * query all alarms of the user, return list
	 */
	public List<AlarmModel> query(int userid) {
		ArrayList<AlarmModel> alarm_list = new ArrayList<AlarmModel>();
		Cursor c = queryTheCursor(userid);
		// A fresh cursor sits before the first row, so moveToNext visits every row; a user with no
		// rows gets an empty list, never null.
		while (c.moveToNext()) {
			AlarmModel alarm = new AlarmModel();
			alarm._id = c.getInt(c.getColumnIndex("_id"));
			alarm.silence = c.getInt(c.getColumnIndex("silence"));
			alarm.enable = c.getInt(c.getColumnIndex("enable"));
			alarm.vibration = c.getInt(c.getColumnIndex("vibration"));
			alarm.ringtone = c.getInt(c.getColumnIndex("ringtone"));
			alarm.ringtone_name = c.getString(c.getColumnIndex("ringtone_name"));
			alarm.name = c.getString(c.getColumnIndex("name"));
			alarm.declaration = c.getString(c.getColumnIndex("declaration"));
			alarm.volume = c.getInt(c.getColumnIndex("volume"));
			alarm.repeat_day_of_week = c.getString(c.getColumnIndex("repeat_day_of_week"));
			alarm.hour = c.getInt(c.getColumnIndex("hour"));
			alarm.minute = c.getInt(c.getColumnIndex("minute"));
			alarm.dur = c.getInt(c.getColumnIndex("dur"));
			alarm.userid = c.getInt(c.getColumnIndex("userid"));
			alarm_list.add(alarm);
		}
		c.close();
		return alarm_list;
	}

	/**
	 * first alarm of the user, or null if there is none
	 */
	public AlarmModel getAlarm(int userid) {
		AlarmModel alarm = new AlarmModel();
		try{
		Cursor c = queryTheCursor(userid);
		c.moveToFirst();
		// moveToFirst on an empty cursor just returns false, so this count check decides the null
		// result. Any exception is swallowed below, and the method then returns whatever alarm
		// holds: the blank model created above, or a partly filled one.
		if(c.getCount() == 0){
			alarm = null;
		}else{
		alarm._id = c.getInt(c.getColumnIndex("_id"));
		alarm.vibration = c.getInt(c.getColumnIndex("vibration"));
		alarm.enable = c.getInt(c.getColumnIndex("enable"));
		alarm.silence = c.getInt(c.getColumnIndex("silence"));
		alarm.ringtone = c.getInt(c.getColumnIndex("ringtone"));
		alarm.ringtone_name = c.getString(c.getColumnIndex("ringtone_name"));
		alarm.name = c.getString(c.getColumnIndex("name"));
		alarm.declaration = c.getString(c.getColumnIndex("declaration"));
		alarm.volume = c.getInt(c.getColumnIndex("volume"));
		alarm.repeat_day_of_week = c.getString(c.getColumnIndex("repeat_day_of_week"));
		alarm.hour = c.getInt(c.getColumnIndex("hour"));
		alarm.minute = c.getInt(c.getColumnIndex("minute"));
		alarm.dur = c.getInt(c.getColumnIndex("dur"));
		alarm.userid = c.getInt(c.getColumnIndex("userid"));
		}
		c.close();
		
		}catch(Exception e){
			
		}
		return alarm;
	}
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryTheCursor(int userid) {
		String sql = "select * from "+TABLE_ALARM + " where userid = ?";
		Cursor c = db.rawQuery(sql, new String[]{userid+""});
		return c;
	}

	/**
	 * alarm with the given _id of the user, or null if there is none
	 */
	public AlarmModel queryAlarmByUin(int uin, int userid) {
		AlarmModel alarm = new AlarmModel();
		Cursor c = queryByUinTheCursor(uin, userid);
		// Unlike getAlarm there is no catch here, so database errors reach the caller; the uin
		// argument is matched against _id together with userid.
		if(c.getCount() == 0){
			alarm = null;
		}else{
		c.moveToFirst();
			alarm._id = c.getInt(c.getColumnIndex("_id"));
			alarm.vibration = c.getInt(c.getColumnIndex("vibration"));
			alarm.enable = c.getInt(c.getColumnIndex("enable"));
			alarm.silence = c.getInt(c.getColumnIndex("silence"));
			alarm.ringtone = c.getInt(c.getColumnIndex("ringtone"));
			alarm.ringtone_name = c.getString(c.getColumnIndex("ringtone_name"));
			alarm.name = c.getString(c.getColumnIndex("name"));
			alarm.declaration = c.getString(c.getColumnIndex("declaration"));
			alarm.volume = c.getInt(c.getColumnIndex("volume"));
			alarm.repeat_day_of_week = c.getString(c.getColumnIndex("repeat_day_of_week"));
			alarm.hour = c.getInt(c.getColumnIndex("hour"));
			alarm.minute = c.getInt(c.getColumnIndex("minute"));
			alarm.dur = c.getInt(c.getColumnIndex("dur"));
			alarm.userid = c.getInt(c.getColumnIndex("userid"));
		}
		c.close();
		return alarm;
	}
	public Cursor queryByUinTheCursor(int uin, int userid) {
		String sql = "SELECT * FROM " + TABLE_ALARM +" WHERE _id = ? and userid = ?";
		Cursor c = db.rawQuery(sql, new String[]{uin+"",userid+""});
		return c;
	}
	/**
	 * close database
	 */
	public void closeDB() {
		// Every other method uses this same handle, so none of them can run on this manager after
		// this call.
		db.close();
	}
}
