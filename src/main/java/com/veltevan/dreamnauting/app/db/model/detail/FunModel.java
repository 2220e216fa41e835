/*
 * Entry holding a uin, creation time, nickname and content text.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

public class FunModel {
    public int uin;
    public long create_time;
    public String nick_name = "";
    public String content  = "";
}
