/*
 * Caches per-user info records in a SQLite table of five columns, where each row is scoped by the
 * userid it belongs to. Like UserDBManager, it opens one writable database in the constructor and
 * uses it until closeDB. addOrUpdate joins the two write paths: a lookup by both uin and userid
 * chooses between add and updateUserInfo. query lists every row of one userid.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltevan.dreamnauting.app.db.model.detail.DBUserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDBManager {
	private UserInfoDBHelper helper;
	private SQLiteDatabase db;

	private static final String TABLE_USERINFO = "table_userinfo";

	/**
	 * 对表内容进行操作
	 */
	public UserInfoDBManager(Context context) {
		helper = new UserInfoDBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void addOrUpdate(DBUserInfoModel userinfo, int userid) {
		// The lookup and updateUserInfo both match uin and userid together. A uin known only under
		// another userid gets a new row.
		if (queryUserInfoByUin(userinfo.uin, userid) == null) {
			add(userinfo);
		}else {
			updateUserInfo(userinfo);
		}

	}

	public void add(DBUserInfoModel userinfo) {
		db.beginTransaction(); // 手动设置开始事务

		try {
			// The five values bind by position, so their order must match the table's column
			// order.
			db.execSQL(
					"INSERT INTO "
							+ TABLE_USERINFO + " VALUES(?,?,?,?,?)",
					new Object[] { userinfo.uin, userinfo.logo_url, userinfo.jsonContent, userinfo.nick_name ,userinfo.userid});
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * uin is not changed. Because the where clause also matches userid, the userid written is the
	 * one already stored, and the row keeps its scope. If no row matches, nothing is written.
	 */
	public void updateUserInfo(DBUserInfoModel userinfo) {
		ContentValues cv = new ContentValues();
		cv.put("logo_url", userinfo.logo_url);
		cv.put("jsonContent", userinfo.jsonContent);
		cv.put("nick_name", userinfo.nick_name);
		cv.put("userid", userinfo.userid);
		db.update(TABLE_USERINFO, cv, "uin = ? and userid = ?", new String[] { String.valueOf(userinfo.uin), String.valueOf(userinfo.userid) });
	}

	public void deleteUserInfo(DBUserInfoModel userinfo) {
		// Matches on uin alone, so it removes that uin's rows under every userid, not just under
		// userinfo.userid.
		db.delete(TABLE_USERINFO, "uin = ?", new String[] { String.valueOf(userinfo.uin) });
	}

	public void deleteAll() {
		// Only rows whose uin compares greater than -1 are removed.
		db.delete(TABLE_USERINFO, "uin >-1", null);
	}


	/**
	 * query all user infos of a user, return list
	 * 
	 * @return List<DBUserInfoModel>
	 */
	public List<DBUserInfoModel> query(int userid) {
		// An unknown userid gives an empty list; rows come back in cursor order.
		ArrayList<DBUserInfoModel> userinfo_list = new ArrayList<DBUserInfoModel>();
		DBUserInfoModel userinfo;
		Cursor c = queryTheCursor(userid);
		while (c.moveToNext()) {
			userinfo = new DBUserInfoModel();
			userinfo.uin = c.getInt(c.getColumnIndex("uin"));
			userinfo.logo_url = c.getString(c.getColumnIndex("logo_url"));
			userinfo.jsonContent = c.getString(c.getColumnIndex("jsonContent"));
			userinfo.nick_name = c.getString(c.getColumnIndex("nick_name"));
			userinfo.userid = c.getInt(c.getColumnIndex("userid"));
			userinfo_list.add(userinfo);
		}
		c.close();
		return userinfo_list;
	}


	/**
	 * query all user infos of a user, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor(int userid) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(TABLE_USERINFO).append(" WHERE userid = ?");
		// userid is passed as its decimal text, so 7 becomes "7", because rawQuery takes only
		// String arguments.
		Cursor c = db.rawQuery(builder.toString(), new String[] { String.valueOf(userid) });
		return c;
	}

	public DBUserInfoModel queryUserInfoByUin(int uin, int userid) {
		DBUserInfoModel userinfo = new DBUserInfoModel();
		Cursor c = queryByUinTheCursor(uin, userid);
		// moveToFirst runs before the count check; on an empty result it just returns false, and
		// the null branch follows. If several rows share the uin and userid, only the first is
		// read.
		c.moveToFirst();
		if (c.getCount() == 0) {
			userinfo = null;
			c.close();
		} else {
			userinfo.uin = c.getInt(c.getColumnIndex("uin"));
			userinfo.logo_url = c.getString(c.getColumnIndex("logo_url"));
			userinfo.jsonContent = c.getString(c.getColumnIndex("jsonContent"));
			userinfo.nick_name = c.getString(c.getColumnIndex("nick_name"));
			userinfo.userid = c.getInt(c.getColumnIndex("userid"));
			c.close();
		}
		return userinfo;
	}

	public Cursor queryByUinTheCursor(int uin, int userid) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(TABLE_USERINFO).append(" WHERE uin = ? and userid = ?");
		Cursor c = db.rawQuery(builder.toString(), new String[] { String.valueOf(uin), String.valueOf(userid) });
		return c;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
