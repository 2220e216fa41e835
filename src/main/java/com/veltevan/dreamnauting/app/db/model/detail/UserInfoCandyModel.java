/*
 * Three integer counters for feeds, sign-ins and shares, all 0 by default.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

/**
 * 描述          : 梦糖Model
 */
public class UserInfoCandyModel {
    public int feeds_num;
    public int sign_num;
    public int share_num;
}
