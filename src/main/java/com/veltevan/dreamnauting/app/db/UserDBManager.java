/*
 * Stores the app's user profile in one SQLite table, flattening each UserInfoModel and its four
 * nested models (school, settings, candy, sign) into 22 columns. The constructor opens a writable
 * database once, and every method reuses it until closeDB, after which none of them can run.
 * Writes go through add, updateUser and the two deletes. query, getUser and queryUserByUin build
 * models from a cursor and close it themselves, while the two cursor methods leave closing to the
 * caller. The candy model's feeds_num is kept in its own column, c_feeds_num, apart from the
 * profile's top-level feeds_num.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class UserDBManager {
	private UserDBHelper helper;
	/**
	 * The single connection shared by all methods; it is opened in the constructor and released
	 * only by closeDB.
	 */
	private SQLiteDatabase db;

	private static final String TABLE_USER = "table_user";

	/**
	 * 对表内容进行操作
	 */
	public UserDBManager(Context context) {
		helper = new UserDBHelper(context);
		// getWritableDatabase may create or upgrade the database through the helper, so
		// constructing a manager can do disk work.
		db = helper.getWritableDatabase();
	}

	public void add(UserInfoModel user) {
		db.beginTransaction(); // 手动设置开始事务

		try {
			// The INSERT names no columns, so the 22 values bind to the table's columns by
			// position; the array order must match the table's column order exactly. The nested
			// models must be non-null, or building the array throws NullPointerException.
			db.execSQL(
					"INSERT INTO "
							+ TABLE_USER
							+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?,"
							+ "?, ?, ?, ?, ?, ?, ?, ?,"
							+ "?, ?, ?, ?, ?, ?)",
					new Object[] { user.uin, user.gender, user.mobile,
							user.level, user.feeds_num,
							user.declaration, user.logo_url,
							user.nick_name,
							user.mUserInfoSchoolModel.college,
							user.mUserInfoSchoolModel.school,
							user.mUserInfoSchoolModel.e_date,
							user.mUserInfoSettingsModel.shake,
							user.mUserInfoSettingsModel.mute,
							user.mUserInfoSettingsModel.theme,
							user.mUserInfoSettingsModel.follow,
							user.mUserInfoCandyModel.sign_num,
							user.mUserInfoCandyModel.feeds_num,
							user.mUserInfoCandyModel.share_num,
							user.mUserInfoSignModel.cont_num,
							user.mUserInfoSignModel.cumu_num,
							user.mUserInfoSignModel.recnt_rank,
							user.mUserInfoSignModel.recnt_time });
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * Overwrites every column of the row whose uin matches user.uin, writing uin back with the
	 * same value. If no row matches, update changes nothing and inserts nothing, so a new user
	 * must go through add.
	 */
	public void updateUser(UserInfoModel user) {
		ContentValues cv = new ContentValues();
		cv.put("uin", user.uin);
		cv.put("gender", user.gender);
		cv.put("mobile", user.mobile);
		cv.put("level", user.level);
		cv.put("feeds_num", user.feeds_num);
		cv.put("declaration", user.declaration);
		cv.put("logo_url", user.logo_url);
		cv.put("nick_name", user.nick_name);
		cv.put("college", user.mUserInfoSchoolModel.college);
		cv.put("school", user.mUserInfoSchoolModel.school);
		cv.put("e_date", user.mUserInfoSchoolModel.e_date);
		cv.put("shake", user.mUserInfoSettingsModel.shake);
		cv.put("mute", user.mUserInfoSettingsModel.mute);
		cv.put("theme", user.mUserInfoSettingsModel.theme);
		cv.put("follow", user.mUserInfoSettingsModel.follow);
		cv.put("sign_num", user.mUserInfoCandyModel.sign_num);
		cv.put("c_feeds_num", user.mUserInfoCandyModel.feeds_num);
		cv.put("share_num", user.mUserInfoCandyModel.share_num);
		cv.put("cont_num", user.mUserInfoSignModel.cont_num);
		cv.put("cumu_num", user.mUserInfoSignModel.cumu_num);
		cv.put("recnt_rank", user.mUserInfoSignModel.recnt_rank);
		cv.put("recnt_time", user.mUserInfoSignModel.recnt_time);
		db.update(TABLE_USER, cv, "uin = ?", new String[] { String.valueOf(user.uin) });
	}

	public void deleteUser(UserInfoModel user) {
		// Only user.uin is read, and every row with that uin is removed.
		db.delete(TABLE_USER, "uin = ?", new String[] { String.valueOf(user.uin) });
	}

	public void deleteAll() {
		// The clause matches only rows whose uin compares greater than -1, so a row with uin -1 or
		// lower, or a null uin, stays.
		db.delete(TABLE_USER, "uin >-1", null);
	}

	/**
	 * query all users, return list
	 * 
	 * @return List<UserInfoModel>
	 */
	public List<UserInfoModel> query() {
		// Walks the whole table in cursor order and builds a fresh model for each row; an empty
		// table yields an empty list, not null.
		ArrayList<UserInfoModel> user_list = new ArrayList<UserInfoModel>();
		UserInfoModel user;
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			user = new UserInfoModel();
			user.uin = c.getInt(c.getColumnIndex("uin"));
			user.gender = c.getInt(c.getColumnIndex("gender"));
			user.mobile = c.getString(c.getColumnIndex("mobile"));
			user.level = c.getInt(c.getColumnIndex("level"));
			user.feeds_num = c.getInt(c.getColumnIndex("feeds_num"));
			user.declaration = c.getString(c.getColumnIndex("declaration"));
			user.logo_url = c.getString(c.getColumnIndex("logo_url"));
			user.nick_name = c.getString(c.getColumnIndex("nick_name"));
			user.mUserInfoSchoolModel.college = c.getString(c.getColumnIndex("college"));
			user.mUserInfoSchoolModel.school = c.getString(c.getColumnIndex("school"));
			user.mUserInfoSchoolModel.e_date = c.getString(c.getColumnIndex("e_date"));
			user.mUserInfoSettingsModel.shake = c.getInt(c.getColumnIndex("shake"));
			user.mUserInfoSettingsModel.mute = c.getInt(c.getColumnIndex("mute"));
			user.mUserInfoSettingsModel.theme = c.getInt(c.getColumnIndex("theme"));
			user.mUserInfoSettingsModel.follow = c.getInt(c.getColumnIndex("follow"));
			user.mUserInfoCandyModel.sign_num = c.getInt(c.getColumnIndex("sign_num"));
			user.mUserInfoCandyModel.feeds_num = c.getInt(c.getColumnIndex("c_feeds_num"));
			user.mUserInfoCandyModel.share_num = c.getInt(c.getColumnIndex("share_num"));
			user.mUserInfoSignModel.cont_num = c.getInt(c.getColumnIndex("cont_num"));
			user.mUserInfoSignModel.cumu_num = c.getInt(c.getColumnIndex("cumu_num"));
			user.mUserInfoSignModel.recnt_rank = c.getInt(c.getColumnIndex("recnt_rank"));
			// recnt_time is read as text and parsed to long, so "1500" becomes 1500L; a null or
			// non-numeric value throws NumberFormatException out of this method.
			user.mUserInfoSignModel.recnt_time = Long.parseLong(c
					.getString(c.getColumnIndex("recnt_time")));
			user_list.add(user);
		}
		c.close();
		return user_list;
	}

	/**
	 * Reads only the first row of the table, whichever it is. On an empty table moveToFirst
	 * returns false, and the first getInt throws. The empty catch then returns the model as
	 * constructed. Any later failure, such as an unparsable recnt_time, likewise returns the model
	 * with only the fields set before it.
	 */
	public UserInfoModel getUser() {
		UserInfoModel user = new UserInfoModel();
		Cursor c = null;
		try {
			c = queryTheCursor();
			c.moveToFirst();
			user.uin = c.getInt(c.getColumnIndex("uin"));
			user.gender = c.getInt(c.getColumnIndex("gender"));
			user.mobile = c.getString(c.getColumnIndex("mobile"));
			user.level = c.getInt(c.getColumnIndex("level"));
			user.feeds_num = c.getInt(c.getColumnIndex("feeds_num"));
			user.declaration = c.getString(c.getColumnIndex("declaration"));
			user.logo_url = c.getString(c.getColumnIndex("logo_url"));
			user.nick_name = c.getString(c.getColumnIndex("nick_name"));
			user.mUserInfoSchoolModel.college = c.getString(c.getColumnIndex("college"));
			user.mUserInfoSchoolModel.school = c.getString(c.getColumnIndex("school"));
			user.mUserInfoSchoolModel.e_date = c.getString(c.getColumnIndex("e_date"));
			user.mUserInfoSettingsModel.shake = c.getInt(c.getColumnIndex("shake"));
			user.mUserInfoSettingsModel.mute = c.getInt(c.getColumnIndex("mute"));
			user.mUserInfoSettingsModel.theme = c.getInt(c.getColumnIndex("theme"));
			user.mUserInfoSettingsModel.follow = c.getInt(c.getColumnIndex("follow"));
			user.mUserInfoCandyModel.sign_num = c.getInt(c.getColumnIndex("sign_num"));
			user.mUserInfoCandyModel.feeds_num = c.getInt(c.getColumnIndex("c_feeds_num"));
			user.mUserInfoCandyModel.share_num = c.getInt(c.getColumnIndex("share_num"));
			user.mUserInfoSignModel.cont_num = c.getInt(c.getColumnIndex("cont_num"));
			user.mUserInfoSignModel.cumu_num = c.getInt(c.getColumnIndex("cumu_num"));
			user.mUserInfoSignModel.recnt_rank = c.getInt(c.getColumnIndex("recnt_rank"));
			user.mUserInfoSignModel.recnt_time = Long.parseLong(c
					.getString(c.getColumnIndex("recnt_time")));
		} catch (Exception e) {
		} finally {
			// c stays null if queryTheCursor itself throws, hence the check before close.
			if (c != null)
				c.close();
		}
		return user;
	}

	/**
	 * query all users, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_USER, null);
		return c;
	}

	/**
	 * Returns null when no row has this uin; otherwise it returns a model built from the first
	 * matching row only. The cursor is closed in both branches.
	 */
	public UserInfoModel queryUserByUin(String uin) {
		UserInfoModel user = new UserInfoModel();
		Cursor c = queryByUinTheCursor(uin);
		// The count is checked before moveToFirst, so an empty result never reaches the column
		// reads.
		if (c.getCount()==0) {
			user = null;
			c.close();
		} else{
			c.moveToFirst();
			user.uin = c.getInt(c.getColumnIndex("uin"));
			user.gender = c.getInt(c.getColumnIndex("gender"));
			user.mobile = c.getString(c.getColumnIndex("mobile"));
			user.level = c.getInt(c.getColumnIndex("level"));
			user.feeds_num = c.getInt(c.getColumnIndex("feeds_num"));
			user.declaration = c.getString(c.getColumnIndex("declaration"));
			user.logo_url = c.getString(c.getColumnIndex("logo_url"));
			user.nick_name = c.getString(c.getColumnIndex("nick_name"));
			user.mUserInfoSchoolModel.college = c.getString(c.getColumnIndex("college"));
			user.mUserInfoSchoolModel.school = c.getString(c.getColumnIndex("school"));
			user.mUserInfoSchoolModel.e_date = c.getString(c.getColumnIndex("e_date"));
			user.mUserInfoSettingsModel.shake = c.getInt(c.getColumnIndex("shake"));
			user.mUserInfoSettingsModel.mute = c.getInt(c.getColumnIndex("mute"));
			user.mUserInfoSettingsModel.theme = c.getInt(c.getColumnIndex("theme"));
			user.mUserInfoSettingsModel.follow = c.getInt(c.getColumnIndex("follow"));
			user.mUserInfoCandyModel.sign_num = c.getInt(c.getColumnIndex("sign_num"));
			user.mUserInfoCandyModel.feeds_num = c.getInt(c.getColumnIndex("c_feeds_num"));
			user.mUserInfoCandyModel.share_num = c.getInt(c.getColumnIndex("share_num"));
			user.mUserInfoSignModel.cont_num = c.getInt(c.getColumnIndex("cont_num"));
			user.mUserInfoSignModel.cumu_num = c.getInt(c.getColumnIndex("cumu_num"));
			user.mUserInfoSignModel.recnt_rank = c.getInt(c.getColumnIndex("recnt_rank"));
			user.mUserInfoSignModel.recnt_time = Long.parseLong(c
					.getString(c.getColumnIndex("recnt_time")));
			c.close();
		}
		return user;
	}

	public Cursor queryByUinTheCursor(String uin) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(TABLE_USER).append(" WHERE uin = ?");
		// The uin is bound as a parameter rather than appended to the SQL text; the returned
		// cursor must be closed by the caller.
		Cursor c = db.rawQuery(builder.toString(), new String[] { uin });
		return c;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
