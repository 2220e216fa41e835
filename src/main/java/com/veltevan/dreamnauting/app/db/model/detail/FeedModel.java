/*
 * One feed post with counters, content, place and url, plus its author's UserInfoModel and nested
 * comments.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import com.veltevan.dreamnauting.app.db.model.GetCommentListModel;

/**
 * 描述          : 动态model
 */
public class FeedModel{
    public int feed_id;
    public int cmt_num;
    public int agree_num;
    public int is_agree;
    public long create_time;
    public String json_content = "";
    public boolean is_open = false;
    public String content = "";
    public int event_id;
    public String place = "";
    public String url = "";

    public UserInfoModel mUserInfoModel;

    /**
     * Reuses the comment-list response type, so a feed carries paging fields and BaseModel status
     * along with its comments; null until assigned.
     */
    public GetCommentListModel mGetCommentListModel;

    public FeedModel(){

    }

}
