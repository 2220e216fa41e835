/*
 * Serializable event record that CaseAlarmModel extends; the no-arg constructor keeps the field
 * defaults (empty strings, is_sub 0, is_clock 1), while the full constructor sets every field
 * except userid.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import java.io.Serializable;

/**
 * 描述          : 事件model
 */
public class BaseCaseModel implements Serializable {
    public int id;
    public int userid;
    public String title = "";
    public long timestamp;
    public int time_type;//0-只响一次、1-每周重复
    public String repeats;
    public String author = "";
    public String logo_url  = "";
    /**
     * Trailing underscore because abstract is a reserved Java keyword.
     */
    public String abstract_  = "";
    public String details = "";
    public String encourage = "";
    public int order_num;
    public int comment_num;
    public int subscribe_num;
    public int feed_num;
    public long create_time;
    public int is_sub = 0;
    /**
     * Defaults to 1, whereas is_sub defaults to 0, so a fresh instance has is_clock set and is_sub
     * cleared.
     */
    public int is_clock = 1;

    /**
     * Keeps the declared defaults; Java deserialization does not call this, since it runs the
     * no-arg constructor of the first non-serializable superclass, here Object.
     */
    public BaseCaseModel(){

    }

    /**
     * Copies each argument straight into its field; userid is not a parameter and stays 0, and a
     * null string argument replaces its empty-string default.
     */
    public BaseCaseModel(int id, String title, long timestamp, int time_type, String repeats,
                         String author, String logo_url, String abstract_, String details, String encourage,
                         int order_num, int comment_num, int subscribe_num, int feed_num, long create_time,
                         int is_sub, int is_clock) {
        this.id = id;
        this.title = title;
        this.timestamp = timestamp;
        this.time_type = time_type;
        this.repeats = repeats;
        this.author = author;
        this.logo_url = logo_url;
        this.abstract_ = abstract_;
        this.details = details;
        this.encourage = encourage;
        this.order_num = order_num;
        this.comment_num = comment_num;
        this.subscribe_num = subscribe_num;
        this.feed_num = feed_num;
        this.create_time = create_time;
        this.is_sub = is_sub;
        this.is_clock = is_clock;
    }
}
