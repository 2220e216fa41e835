/*
 * Response carrying a UserInfoModel, null until set, and an invite code defaulting to empty.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;

public class GetMyselfModel extends BaseModel {
    public UserInfoModel mUserInfoModel;
    public String invite_code = "";
}
