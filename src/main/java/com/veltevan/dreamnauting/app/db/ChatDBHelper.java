package com.veltevan.dreamnauting.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns chat.db: table_chat holds one row per conversation partner and user, with its unread count and last time.
 */
public class ChatDBHelper extends SQLiteOpenHelper{

	private static final String TABLE_CHAT = "table_chat";
	private String CREATE_TABLE_CHAT = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CHAT + "(uin INTEGER,alertcount INTEGER,time INTEGER,userid INTEGER)";
	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;


	public ChatDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CHAT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
		onCreate(db);
	}
}
