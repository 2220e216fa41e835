/*
 * Creates and versions the reply.db SQLite file, which holds one reply table whose _id SQLite
 * assigns. onCreate builds the table on first open. When DATABASE_VERSION is raised, onUpgrade
 * drops the table and rebuilds it, so every cached reply is lost.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReplyDBHelper extends SQLiteOpenHelper{
	 // 数据库名
    private static final String DATABASE_NAME = "reply.db"; 
    // 表名  
    private static final String TABLE_REPLY = "table_reply"; 
    private static final int DATABASE_VERSION = 1;
    //通过一个建表语句来创建表,_id主键并自增长  
    private String CREATE_TABLE_REPLY="CREATE TABLE IF NOT EXISTS table_reply"
			+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
    		 "content VARCHAR,"+
    		 "create_time VARCHAR,"+
    		 "feed_id INTEGER,"+
    		 "idd INTEGER,"+
    		 "nick_name VARCHAR,"+
    		 "other1 VARCHAR,"+
    		 "other2 VARCHAR,"+
    		 "other3 VARCHAR,"+
    		 "other4 VARCHAR,"+
    		 "other5 VARCHAR,"+
    		 "reply_nick_name VARCHAR,"+
    		 "reply_uin INTEGER,"+
    		 "uin INTEGER,"+
    		 "userid INTEGER)";
    
 // 构造函数  
    public ReplyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION); 
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建reply表
        db.execSQL(CREATE_TABLE_REPLY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除旧表
        String sql = "DROP TABLE IF EXISTS " + TABLE_REPLY;  
        db.execSQL(sql);  
        // 创建新表
        onCreate(db);  
	}

}
