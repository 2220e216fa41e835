package com.veltevan.dreamnauting.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltevan.dreamnauting.app.db.model.detail.DBChatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes table_chat, where a row is found by uin together with the owning userid.
 */
public class ChatDBManager {
	private static final String TABLE_CHAT = "table_chat";
	private ChatDBHelper helper;
	private SQLiteDatabase db;

	public ChatDBManager(Context context) {
		helper = new ChatDBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add the chat if its uin is not stored for the user yet, otherwise update it
	 */
	public void addOrUpdate(DBChatModel chat, int userid) {
		// Existence is checked for uin and userid together, as updateChat matches them.
		if (queryChatByUin(chat.uin, userid) == null) {
			add(chat);
		} else {
			updateChat(chat);
		}
	}

	public void add(DBChatModel chat) {
		db.beginTransaction();
		try {
			// Bound by position in the order uin, alertcount, time, userid, which must match
			// table_chat's column order.
			db.execSQL(
				"INSERT INTO " + TABLE_CHAT + " VALUES(?,?,?,?)",
				new Object[] { chat.uin, chat.alertcount, chat.time, chat.userid }
			);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * update the chat row with the same uin and userid
	 */
	public void updateChat(DBChatModel chat) {
		ContentValues cv = new ContentValues();
		cv.put("alertcount", chat.alertcount);
		// time is read back with Long.parseLong on the column's text, so it must be stored as a
		// whole number.
		cv.put("time", chat.time);
		cv.put("userid", chat.userid);
		String whereClause = "uin = ? and userid = ?";
		String[] whereArgs = new String[] { String.valueOf(chat.uin), String.valueOf(chat.userid) };
		db.update(TABLE_CHAT, cv, whereClause, whereArgs);
	}

	/**
	 * delete the user's chat with the given uin
	 */
	public void deleteChat(int uin, int userid) {
		String whereClause = "uin = ? and userid = ?";
		String[] whereArgs = new String[] { String.valueOf(uin), String.valueOf(userid) };
		db.delete(TABLE_CHAT, whereClause, whereArgs);
	}
	/**
	 * delete all chats
	 */
	public void deleteAll() {
		// Matches every row whose uin is above -1.
		String whereClause = "uin >-1";
		db.delete(TABLE_CHAT, whereClause, null);
	}
	/**
	 * query all chats of the user, return list
	 */
	public List<DBChatModel> query(int userid) {
		ArrayList<DBChatModel> chat_list = new ArrayList<DBChatModel>();
		Cursor c = queryTheCursor(userid);
		while (c.moveToNext()) {
			DBChatModel chat = new DBChatModel();
			chat.alertcount = c.getInt(c.getColumnIndex("alertcount"));
			// A null or non-numeric time throws NumberFormatException here and ends the loop.
			chat.time = Long.parseLong(c.getString(c.getColumnIndex("time")));
			chat.uin = c.getInt(c.getColumnIndex("uin"));
			chat.userid = c.getInt(c.getColumnIndex("userid"));
			chat_list.add(chat);
		}
		c.close();
		return chat_list;
	}

	/**
	 * first chat of the user, or null if there is none
	 */
	public DBChatModel getChat(int userid) {
		DBChatModel chat = new DBChatModel();
		try{
		Cursor c = queryTheCursor(userid);
		c.moveToFirst();
		if(c.getCount() == 0){
			chat = null;
		}else{
		chat.alertcount = c.getInt(c.getColumnIndex("alertcount"));
		chat.time = Long.parseLong(c.getString(c.getColumnIndex("time")));
		chat.uin = c.getInt(c.getColumnIndex("uin"));
		chat.userid = c.getInt(c.getColumnIndex("userid"));
		}
		c.close();
		
		}catch(Exception e){
			
		}
		return chat;
	}
	/**
	 * Returns an open cursor over all of the user's chats; the caller must close it.
	 */
	public Cursor queryTheCursor(int userid) {
		String sql = "select * from "+TABLE_CHAT + " where userid = ?";
		Cursor c = db.rawQuery(sql, new String[]{userid+""});
		return c;
	}

	/**
	 * chat with the given uin of the user, or null if there is none
	 */
	public DBChatModel queryChatByUin(int uin, int userid) {
		DBChatModel chat = new DBChatModel();
		Cursor c = queryByUinTheCursor(uin, userid);
		if(c.getCount() == 0){
			chat = null;
		}else{
			c.moveToFirst();
			chat.alertcount = c.getInt(c.getColumnIndex("alertcount"));
			chat.time = Long.parseLong(c.getString(c.getColumnIndex("time")));
			chat.uin = c.getInt(c.getColumnIndex("uin"));
			chat.userid = c.getInt(c.getColumnIndex("userid"));
		}
		c.close();
		return chat;
	}
	public Cursor queryByUinTheCursor(int uin, int userid) {
		String sql = "SELECT * FROM " + TABLE_CHAT + " WHERE uin = ? and userid = ?";
		Cursor c = db.rawQuery(sql, new String[]{uin+"",userid+""});
		return c;
	}
	/**
	 * close database
	 */
	public void closeDB() {
		db.close();
	}
}
