/*
 * List response of FunModel entries with paging fields; fun_list is null until assigned.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.FunModel;

import java.util.List;

public class GetFunListModel extends BaseModel {
    public List<FunModel> fun_list;
    public boolean have_next;
    public long next_start;
}
