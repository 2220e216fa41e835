package com.veltevan.dreamnauting.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns user.db: table_user holds the logged-in user. Columns are in the order UserDBManager inserts by position.
 */
public class UserDBHelper extends SQLiteOpenHelper{

	private static final String TABLE_USER = "table_user";
	private String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_USER + "(uin INTEGER,gender INTEGER,mobile VARCHAR,level INTEGER,feeds_num INTEGER,declaration VARCHAR,logo_url VARCHAR,nick_name VARCHAR,college VARCHAR,school VARCHAR,e_date VARCHAR,shake INTEGER,mute INTEGER,theme INTEGER,follow INTEGER,sign_num INTEGER,c_feeds_num INTEGER,share_num INTEGER,cont_num INTEGER,cumu_num INTEGER,recnt_rank INTEGER,recnt_time INTEGER)";
	private static final String DATABASE_NAME = "user.db";
	private static final int DATABASE_VERSION = 1;


	public UserDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		onCreate(db);
	}
}
