/*
 * Sign-in state for a user: recent time and rank, two counters, and a sub_event_list of strings
 * that starts empty.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述          : 签到Model
 */
public class UserInfoSignModel {
    public long recnt_time;
    public int cont_num;
    public int cumu_num;
    public int recnt_rank;
    public List<String> sub_event_list = new ArrayList<>();
}
