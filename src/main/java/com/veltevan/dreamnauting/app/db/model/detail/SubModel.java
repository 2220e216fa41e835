/*
 * Holds one flag, is_open, for a subscribed alarm's state; false by default.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

/**
 * 描述          : 订阅闹钟状态Model
 */
public class SubModel {
    public boolean is_open = false;
}
