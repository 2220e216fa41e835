/*
 * University lookup response with UnivModel entries and a separate list of name strings, both null
 * until set.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.UnivModel;

import java.util.List;

/**
 * 描述          : 获取大学model
 */
public class GetUnivModel extends BaseModel {
    public List<UnivModel> univs;
    public List<String> name_list;
}
