/*
 * A user's feed-list response: a page of FeedModel entries, paging fields, and that user's
 * UserInfoModel.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述          : 获取用户动态列表
 */
public class GetUserFeedsListModel extends BaseModel {
    public List<FeedModel> feed_list = new ArrayList<>();
    public boolean have_next;
    public long next_start;
    /**
     * Null until assigned; of the lists and objects here only feed_list has a default value.
     */
    public UserInfoModel mUserInfoModel;
}
