/*
 * Caches replies in the reply.db table through ReplyDBHelper, and identifies each stored row by
 * its generated _id. The constructor opens one writable database that all methods share until
 * closeDB. addOrUpdate reads the row back by _id and userid, then either calls add, which lets
 * SQLite assign _id, or calls updateReply, which rewrites the row in place. The list queries copy
 * every row into DBReplyModel objects and close their cursor, while the cursor methods leave
 * closing to the caller.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltevan.dreamnauting.app.db.model.detail.DBReplyModel;

import java.util.ArrayList;
import java.util.List;

public class ReplyDBManager {  
	private static final String TABLE_REPLY = "table_reply";  
	 private ReplyDBHelper helper;  
	    /**
	     * Shared by every method from the constructor on, and closed by closeDB.
	     */
	    private SQLiteDatabase db;  

	    public ReplyDBManager(Context context) {  
	        helper = new ReplyDBHelper(context);  
	        db = helper.getWritableDatabase();  
	    }
	    
	    public void addOrUpdate(DBReplyModel reply,int userid){
	    	// The lookup and the update path both go by reply._id, the stored row's id.
	    	if(queryReplyByUin(reply._id,userid)==null){
				add(reply);
			}else{
				updateReply(reply);
			}
	    }
	    
	    /** 
	     * add reply; _id is left null so it is generated 
	     * @param reply 
	     */  
	    public void add(DBReplyModel reply) {  
	        db.beginTransaction();//手动开始事务  
	        try {  
	                // Fifteen values are bound by position, following the column order of
	                // ReplyDBHelper's create statement. The leading null lets AUTOINCREMENT assign
	                // _id. The new _id is not written back to reply, so reply._id keeps whatever
	                // value the caller set. If execSQL throws, the transaction ends without being
	                // marked successful and the insert is rolled back.
	                db.execSQL("INSERT INTO " + TABLE_REPLY + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { null, reply.content,reply.create_time,reply.feed_id,reply.idd,reply.nick_name,reply.other1,reply.other2,reply.other3,reply.other4,reply.other5,reply.reply_nick_name,reply.reply_uin,reply.uin,reply.userid });
	            db.setTransactionSuccessful();  
	        } finally {  
	            db.endTransaction();  
	        }  
	    }
	    
	  //update reply by _id  
	    public void updateReply(DBReplyModel reply){  
	            ContentValues cv = new ContentValues();
	            cv.put("content", reply.content);
	            cv.put("create_time", reply.create_time);
	            cv.put("feed_id", reply.feed_id);
	            cv.put("idd", reply.idd);
	            cv.put("nick_name", reply.nick_name);
	            cv.put("other1", reply.other1);
	            cv.put("other2", reply.other2);
	            cv.put("other3", reply.other3);
	            cv.put("other4", reply.other4);
	            cv.put("other5", reply.other5);
	            cv.put("reply_nick_name", reply.reply_nick_name);
	            cv.put("reply_uin", reply.reply_uin);
	            cv.put("uin", reply.uin);
	            cv.put("userid", reply.userid);
	            
	            // Every column except _id is rewritten. The match is on _id alone, so reply.userid
	            // is stored but not checked, and an _id with no row changes nothing.
	            db.update(TABLE_REPLY, cv, "_id = ?", new String[]{String.valueOf(reply._id)});  
	    }
	    
	    /**
	     * delete reply
	     * @param reply
	     */
	    public void deleteReply(DBReplyModel reply) {  
	    	// Removes at most one row, since _id is the primary key.
	    	db.delete(TABLE_REPLY, "_id = ?", new String[]{String.valueOf(reply._id)});  
	    }
	    
	    /**
	     * delete
	     * clear the table
	     */
	    public void deleteAll() { 
	    	// AUTOINCREMENT ids start at 1, so _id > -1 matches every row that add wrote and
	    	// empties the table.
	    	db.delete(TABLE_REPLY, "_id >-1",null);  
	    }
	    
	    public List<DBReplyModel> query(int userid) {  
	    	ArrayList<DBReplyModel> reply_list = new ArrayList<DBReplyModel>();  
	        // Reads the cursor to the end and closes it. When nothing matches, the result is an
	        // empty list.
	        Cursor c = queryTheCursor(userid);  
	        while (c.moveToNext()) {  
	        	DBReplyModel reply = new DBReplyModel();  
	        	reply._id = c.getInt(c.getColumnIndex("_id"));
	        		reply.content = c.getString(c.getColumnIndex("content"));
	        		reply.create_time = c.getString(c.getColumnIndex("create_time"));
	        		reply.feed_id = c.getInt(c.getColumnIndex("feed_id"));
	        		reply.idd = c.getInt(c.getColumnIndex("idd"));
	        		reply.nick_name = c.getString(c.getColumnIndex("nick_name"));
	        		reply.other1 = c.getString(c.getColumnIndex("other1"));
	        		reply.other2 = c.getString(c.getColumnIndex("other2"));
	        		reply.other3 = c.getString(c.getColumnIndex("other3"));
	        		reply.other4 = c.getString(c.getColumnIndex("other4"));
	        		reply.other5 = c.getString(c.getColumnIndex("other5"));
	        		reply.reply_nick_name = c.getString(c.getColumnIndex("reply_nick_name"));
	        		reply.reply_uin = c.getInt(c.getColumnIndex("reply_uin"));
	        		reply.uin = c.getInt(c.getColumnIndex("uin"));
	        		reply.userid = c.getInt(c.getColumnIndex("userid"));
	            	reply_list.add(reply);  
	        } 
	        c.close();  
	        return reply_list;  
	    }
	    
	    public List<DBReplyModel> queryByFeedId(int feed_id,int userid,int uin,int fuin) {  
	    	ArrayList<DBReplyModel> reply_list = new ArrayList<DBReplyModel>();  
	        // Filters by feed_id, userid and fuin as passed to queryTheCursorByFeedId. Each row is
	        // copied the same way as in query.
	        Cursor c = queryTheCursorByFeedId(feed_id,userid,fuin);  
	        while (c.moveToNext()) {  
	        	DBReplyModel reply = new DBReplyModel();  
	        	reply._id = c.getInt(c.getColumnIndex("_id"));
	        		reply.content = c.getString(c.getColumnIndex("content"));
	        		reply.create_time = c.getString(c.getColumnIndex("create_time"));
	        		reply.feed_id = c.getInt(c.getColumnIndex("feed_id"));
	        		reply.idd = c.getInt(c.getColumnIndex("idd"));
	        		reply.nick_name = c.getString(c.getColumnIndex("nick_name"));
	        		reply.other1 = c.getString(c.getColumnIndex("other1"));
	        		reply.other2 = c.getString(c.getColumnIndex("other2"));
	        		reply.other3 = c.getString(c.getColumnIndex("other3"));
	        		reply.other4 = c.getString(c.getColumnIndex("other4"));
	        		reply.other5 = c.getString(c.getColumnIndex("other5"));
	        		reply.reply_nick_name = c.getString(c.getColumnIndex("reply_nick_name"));
	        		reply.reply_uin = c.getInt(c.getColumnIndex("reply_uin"));
	        		reply.uin = c.getInt(c.getColumnIndex("uin"));
	        		reply.userid = c.getInt(c.getColumnIndex("userid"));
	            	reply_list.add(reply);  
	        } 
	        c.close();  
	        return reply_list;  
	    }
	    
	    /**
	     * The caller owns the returned cursor and must close it.
	     */
	    public Cursor queryTheCursor(int userid) {  
	        String sql = "SELECT * FROM " + TABLE_REPLY+" WHERE userid = ?";  
	        Cursor c = db.rawQuery(sql, new String[]{ userid+"" });  
	        return c;  
	    }
	    
	    public Cursor queryTheCursorByFeedId(int feed_id,int userid,int fuin) {  
	        // The uin column is tested against both userid and fuin. For feed_id 5, userid 3 and
	        // fuin 9, this returns user 3's rows on feed 5 whose uin is 3 or 9.
	        String sql = "SELECT * FROM " + TABLE_REPLY+" WHERE feed_id = ? and userid = ? and (uin = ? or uin = ?)";  
	        Cursor c = db.rawQuery(sql, new String[]{ feed_id+"",userid+"",userid+"",fuin+"" });  
	        return c;  
	    }
	    
	    public DBReplyModel queryReplyByUin(int _id,int userid) {  
	    	DBReplyModel reply = new DBReplyModel();
	        Cursor c = queryByUinTheCursor(_id,userid);
	        // Returns null when no row has this _id for this userid, and addOrUpdate reads that as
	        // a signal to insert. Since _id is the primary key, at most one row can match.
	        if(c.getCount()==0){
	        	reply = null;
	        }else{
	        	c.moveToFirst();
	        	reply._id = c.getInt(c.getColumnIndex("_id"));
        		reply.content = c.getString(c.getColumnIndex("content"));
        		reply.create_time = c.getString(c.getColumnIndex("create_time"));
        		reply.feed_id = c.getInt(c.getColumnIndex("feed_id"));
        		reply.idd = c.getInt(c.getColumnIndex("idd"));
        		reply.nick_name = c.getString(c.getColumnIndex("nick_name"));
        		reply.other1 = c.getString(c.getColumnIndex("other1"));
        		reply.other2 = c.getString(c.getColumnIndex("other2"));
        		reply.other3 = c.getString(c.getColumnIndex("other3"));
        		reply.other4 = c.getString(c.getColumnIndex("other4"));
        		reply.other5 = c.getString(c.getColumnIndex("other5"));
        		reply.reply_nick_name = c.getString(c.getColumnIndex("reply_nick_name"));
        		reply.reply_uin = c.getInt(c.getColumnIndex("reply_uin"));
        		reply.uin = c.getInt(c.getColumnIndex("uin"));
        		reply.userid = c.getInt(c.getColumnIndex("userid"));
	        }
	        c.close();
	        return reply;  
	    }
	    
	    public Cursor queryByUinTheCursor(int _id,int userid) {  
	        // Matches on _id and userid together, so a row stored under another userid is not
	        // found even when its _id exists.
	        String sql = "SELECT * FROM " + TABLE_REPLY+" WHERE _id = ? and userid = ?";  
	        Cursor c = db.rawQuery(sql, new String[]{ _id+"",userid+"" });  
	        return c;  
	    }
	    
	    public void closeDB() {  
	        // Every method that uses db fails after this call, because the field is never
	        // reopened.
	        db.close();  
	    }  
}
