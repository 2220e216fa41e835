/*
 * Feed-list response combining FeedModel entries, paging fields and a CaseAlarmModel.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述          : 获取事件动态列表
 */
public class GetEventFeedsListModel extends BaseModel {
    public List<FeedModel> feed_list = new ArrayList<>();
    public boolean have_next;
    public long next_start;
    /**
     * Null until assigned, unlike feed_list, which starts as an empty list.
     */
    public CaseAlarmModel mCaseAlarmModel;
}
