/*
 * Paged ranking response: rank_list starts empty and holds RankInfoModel rows, with have_next and
 * next_start for further pages.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.RankInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述          : 获取排行榜列表
 */
public class GetRankListModel extends BaseModel {
    public List<RankInfoModel> rank_list = new ArrayList<>();
    public boolean have_next;
    public long next_start;
}
