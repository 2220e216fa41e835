package com.veltevan.dreamnauting.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns userinfo.db: table_userinfo caches other members' profiles as JSON, per user.
 */
public class UserInfoDBHelper extends SQLiteOpenHelper{

	private static final String TABLE_USERINFO = "table_userinfo";
	private String CREATE_TABLE_USERINFO = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_USERINFO + "(uin INTEGER,logo_url VARCHAR,jsonContent VARCHAR,nick_name VARCHAR,userid INTEGER)";
	private static final String DATABASE_NAME = "userinfo.db";
	private static final int DATABASE_VERSION = 1;


	public UserInfoDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_USERINFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERINFO);
		onCreate(db);
	}
}
