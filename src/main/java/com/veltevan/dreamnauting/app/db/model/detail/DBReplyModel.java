/*
 * Reply row with the same uin, nickname, feed and content fields as CommentModel, though
 * create_time is a String; other1 to other5 default empty.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

public class DBReplyModel{
    public int _id;
    public int idd;
    public int uin;
    public String nick_name = "";
    public int reply_uin;
    public String reply_nick_name = "";
    public int feed_id;
    public String content = "";
    public String create_time = "";
    public String other1 = "";
    public String other2 = "";
    public String other3 = "";
    public String other4 = "";
    public String other5 = "";
    public int userid;
}
