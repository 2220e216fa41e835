/*
 * Comment-list response with two comment lists, plus have_next and next_start carrying paging
 * state.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.CommentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述          : 获取评论列表model
 */
public class GetCommentListModel extends BaseModel {
    public List<CommentModel> cmt_list;
    /**
     * Only this list starts empty; cmt_list stays null until assigned.
     */
    public List<CommentModel> more_cmt_list = new ArrayList<>();
    public boolean have_next;
    public long next_start;

    public GetCommentListModel(){

    }


}
