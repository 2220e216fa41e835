/*
 * Event alarm model adding a subscriber list and a has_new_msg flag to BaseCaseModel.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import java.util.List;

/**
 * 描述          : 事件闹钟model
 */
public class CaseAlarmModel extends BaseCaseModel{

    public List<UserInfoModel> sub_list;
    public boolean has_new_msg = false;


    public CaseAlarmModel() {
    }

    /**
     * Sets just title and is_sub; other fields keep BaseCaseModel defaults and sub_list stays
     * null.
     */
    public CaseAlarmModel(String title, int is_sub) {
        this.title = title;
        this.is_sub = is_sub;
    }
}
