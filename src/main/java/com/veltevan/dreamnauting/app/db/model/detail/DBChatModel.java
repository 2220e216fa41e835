/*
 * Plain holder of a chat row's userid, uin, alert count and long time.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

/**
 * 描述          : 数据库聊天model
 */
public class DBChatModel {
    public int userid;
    public int uin;
    public int alertcount;
    public long time;
}
