/*
 * Sign-in response adding a recent time, a rank and several integer counters to BaseModel.
 */
package com.veltevan.dreamnauting.app.db.model;

/**
 * 描述          : 签到Model
 */
public class SignModel extends BaseModel {
    public long recnt_time;
    public int candy_num;
    public int cont_num;
    public int cumu_num;
    public int recnt_rank;
}
