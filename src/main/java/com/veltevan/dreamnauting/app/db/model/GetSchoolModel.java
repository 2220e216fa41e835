/*
 * School lookup response with SchoolModel entries and a separate list of name strings, both null
 * until set.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.SchoolModel;

import java.util.List;

public class GetSchoolModel extends BaseModel {
    public List<SchoolModel> schools;
    public List<String> name_list;
}
