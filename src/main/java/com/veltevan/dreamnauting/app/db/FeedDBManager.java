/*
 * Caches feed items in a SQLite table reached through FeedDBHelper, keyed by the feedid and userid
 * pair. The constructor opens one writable database that every method shares until closeDB closes
 * it. addOrUpdate reads the row back first to choose between a positional insert and a keyed
 * update. The list queries copy each row into a DBFeedModel and close their cursor, while the
 * cursor methods hand the cursor to the caller.
 */
package com.veltevan.dreamnauting.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltevan.dreamnauting.app.db.model.detail.DBFeedModel;

import java.util.ArrayList;
import java.util.List;

public class FeedDBManager {
	private static final String TABLE_FEED = "table_feed";
	 private FeedDBHelper helper;
	    /**
	     * Opened once in the constructor and reused by every call. It is never reopened, so calls
	     * made after closeDB fail.
	     */
	    private SQLiteDatabase db;

	    public FeedDBManager(Context context) {
	        helper = new FeedDBHelper(context);
	        db = helper.getWritableDatabase();
	    }
	    
	    /**
	     * A row counts as existing only when both feedid and userid match, as on the update path.
	     */
	    public void addOrUpdate(DBFeedModel feed,int userid){
	    	// The lookup uses the userid argument, but updateFeed matches on feed.userid, so both
	    	// must hold the same value for the update to reach the row found here.
	    	if(queryFeedByUin(feed.feedid,userid)==null){
				add(feed);
			}else{
				updateFeed(feed);
			}
	    }
	    
	    /** 
	     * add feed 
	     * @param feed 
	     */  
	    public void add(DBFeedModel feed) {  
	        db.beginTransaction();//手动开始事务  
	        try {  
	                // Values are bound by position, so their order must match the order of the
	                // table's columns. If execSQL throws, the transaction is never marked
	                // successful and endTransaction rolls the insert back.
	                db.execSQL("INSERT INTO " + TABLE_FEED + " VALUES(?,?,?,?,?)", new Object[] { feed.feedid, feed.fuin,feed.jsonContent,feed.uin,feed.userid });
	            db.setTransactionSuccessful();  
	        } finally {  
	            db.endTransaction();  
	        }  
	    }
	    
	    public void updateFeed(DBFeedModel feed){
	        ContentValues cv = new ContentValues();  
	        cv.put("feedid", feed.feedid);
	        cv.put("fuin", feed.fuin);
	        cv.put("jsonContent", feed.jsonContent);
	        cv.put("uin", feed.uin);
	        cv.put("userid", feed.userid);
	        // Rewrites every column, the two key columns included, on rows where both feedid and
	        // userid match. When none match, nothing changes and no row is added.
	        db.update(TABLE_FEED, cv, "feedid = ? and userid = ?", new String[]{String.valueOf(feed.feedid), String.valueOf(feed.userid)}); 
	    }
	    
	    /**
	     * delete feed
	     * @param feed
	     */
	    public void deleteFeed(DBFeedModel feed) {  
	    	// Matches on feedid alone, so this feed is removed for every userid.
	    	db.delete(TABLE_FEED, "feedid = ?", new String[]{String.valueOf(feed.feedid)});  
	    }
	    
	    /**
	     * delete
	     * clear the table
	     */
	    public void deleteAll() { 
	    	// Only rows whose feedid is greater than -1 match, so a row with a negative or NULL
	    	// feedid stays.
	    	db.delete(TABLE_FEED, "feedid >-1",null);  
	    }
	    
	    public List<DBFeedModel> query(int userid) {  
	    	ArrayList<DBFeedModel> feed_list = new ArrayList<DBFeedModel>();  
	        // The cursor is read to the end and closed here. An empty result gives an empty list,
	        // never null.
	        Cursor c = queryTheCursor(userid);  
	        while (c.moveToNext()) {  
	        	DBFeedModel feed = new DBFeedModel();  
	        	feed.feedid = c.getInt(c.getColumnIndex("feedid"));
        		feed.fuin = c.getInt(c.getColumnIndex("fuin"));
        		feed.jsonContent = c.getString(c.getColumnIndex("jsonContent"));
        		feed.uin = c.getInt(c.getColumnIndex("uin"));
        		feed.userid = c.getInt(c.getColumnIndex("userid"));
	            feed_list.add(feed);  
	        } 
	        c.close();  
	        return feed_list;  
	    }
	    
	    public List<DBFeedModel> queryByFuin(int fuin,int userid) {  
	    	ArrayList<DBFeedModel> feed_list = new ArrayList<DBFeedModel>();  
	        Cursor c = queryTheCursorByFuin(fuin,userid);  
	        while (c.moveToNext()) {  
	        	DBFeedModel feed = new DBFeedModel();  
	        	feed.feedid = c.getInt(c.getColumnIndex("feedid"));
	        		feed.fuin = c.getInt(c.getColumnIndex("fuin"));
	        		feed.jsonContent = c.getString(c.getColumnIndex("jsonContent"));
	        		feed.uin = c.getInt(c.getColumnIndex("uin"));
	        		feed.userid = c.getInt(c.getColumnIndex("userid"));
	            	feed_list.add(feed);  
	        } 
	        c.close();  
	        return feed_list;  
	    }
	    
	    public Cursor queryTheCursor(int userid) {  
	        String sql = "SELECT * FROM " + TABLE_FEED+" WHERE userid = ?";  
	        Cursor c = db.rawQuery(sql, new String[]{ userid+"" });  
	        return c;  
	    }
	    
	    public Cursor queryTheCursorByFuin(int fuin,int userid) {  
	        // The single fuin value is tested against both the fuin and uin columns. For fuin 7
	        // and userid 3, this returns user 3's rows where fuin is 7 or uin is 7.
	        String sql = "SELECT * FROM " + TABLE_FEED+" WHERE userid = ? and (fuin = ? or uin = ?)";  
	        Cursor c = db.rawQuery(sql, new String[]{ userid+"",fuin+"",fuin+"" });  
	        return c;  
	    }
	    
	    public DBFeedModel queryFeedByUin(int feedid,int userid) {  
	    	DBFeedModel feed = new DBFeedModel();
	        Cursor c = queryByUinTheCursor(feedid,userid);
	        // No match yields null, which is how addOrUpdate tells an insert from an update. When
	        // several rows match, only the first is copied.
	        if(c.getCount()==0){
	        	feed = null;
	        }else{
	        	c.moveToFirst();
	        	feed.feedid = c.getInt(c.getColumnIndex("feedid"));
        		feed.fuin = c.getInt(c.getColumnIndex("fuin"));
        		feed.jsonContent = c.getString(c.getColumnIndex("jsonContent"));
        		feed.uin = c.getInt(c.getColumnIndex("uin"));
        		feed.userid = c.getInt(c.getColumnIndex("userid"));
	        }
	        c.close();
	        return feed;  
	    }
	    
	    public Cursor queryByUinTheCursor(int feedid,int userid) {  
	        String sql = "SELECT * FROM " + TABLE_FEED+" WHERE feedid = ? and userid = ?";  
	        Cursor c = db.rawQuery(sql, new String[]{ feedid+"",userid+"" });  
	        return c;  
	    }
	    
	    public void closeDB() {  
	        db.close();  
	    }
	
	
}
