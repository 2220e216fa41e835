/*
 * One comment on a feed, storing the author and the reply target each as a uin and nickname pair.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

/**
 * 描述          : 评论model
 */
public class CommentModel {
    public int id;
    public int feed_id;
    public String content = "";
    public int uin;
    public String nick_name = "";
    public String reply_nick_name = "";
    public int reply_uin;
    /**
     * Held as a long here, while DBReplyModel and PushModel keep create_time as a String.
     */
    public long create_time;
    public CommentModel(){

    }

    /**
     * Copies all eight arguments into fields in the same order as declared; passing null for a
     * string replaces its empty default.
     */
    public CommentModel(int id, int feed_id, String content, int uin, String nick_name, String reply_nick_name, int reply_uin, long create_time) {
        this.id = id;
        this.feed_id = feed_id;
        this.content = content;
        this.uin = uin;
        this.nick_name = nick_name;
        this.reply_nick_name = reply_nick_name;
        this.reply_uin = reply_uin;
        this.create_time = create_time;
    }


}
