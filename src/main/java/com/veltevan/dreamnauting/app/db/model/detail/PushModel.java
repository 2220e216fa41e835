/*
 * Serializable push message holding reply and feed details; create_time is a String here and both
 * id and _id exist.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import java.io.Serializable;

/**
 * 描述          : Push消息
 */
public class PushModel implements Serializable {
    public int id;
    public int type;//0 回复消息 1 听课
    public int uin;
    public String create_time = "";
    public int feed_id;
    public String reply_nick_name = "";
    public int reply_uin;
    public String nick_name = "";
    public int _id;
    public String content = "";
}
