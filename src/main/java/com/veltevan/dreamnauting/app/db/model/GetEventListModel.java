/*
 * Alarm-list response splitting CaseAlarmModel entries into two lists, both null until assigned.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;

import java.util.List;

/**
 * 描述          : 获取闹钟列表
 */
public class GetEventListModel extends BaseModel {
    public List<CaseAlarmModel> sub_list;//已订阅闹钟列表
    public List<CaseAlarmModel> unsub_list;//未订阅闹钟列表
}
