/*
 * Feed-list response whose feed_list starts empty, so it can be iterated before data arrives;
 * have_next and next_start hold paging state.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述          : 动态列表model
 */
public class GetFeedsListModel extends BaseModel {
    public List<FeedModel> feed_list = new ArrayList<>();
    public boolean have_next;
    public long next_start;
}
