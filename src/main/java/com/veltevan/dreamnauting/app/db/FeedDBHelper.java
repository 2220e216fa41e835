/*
 * Creates and versions feed.db; SQLiteOpenHelper calls onCreate for a new file and onUpgrade when
 * the stored version is below 2.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns feed.db, whose table_feed is keyed by feedid and userid and keeps its content as JSON text.
 */
public class FeedDBHelper extends SQLiteOpenHelper{

	private static final String TABLE_FEED = "table_feed";
	/**
	 * The composite key lets the same feedid appear once for each userid.
	 */
	private String CREATE_TABLE_FEED = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FEED + "(feedid INTEGER,fuin INTEGER,jsonContent VARCHAR,uin INTEGER,userid INTEGER,PRIMARY KEY(feedid,userid))";
	private static final String DATABASE_NAME = "feed.db";
	private static final int DATABASE_VERSION = 2;


	public FeedDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_FEED);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades discard all feed rows and rebuild the table empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEED);
		onCreate(db);
	}
}
