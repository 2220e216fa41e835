/*
 * Full user profile: BaseUserInfoModel plus school, settings, sign, candy and clock sub-models,
 * each created eagerly so none is null on a fresh instance, and an event list.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述          : 用户信息Model
 */
public class UserInfoModel extends BaseUserInfoModel{
    public UserInfoSchoolModel mUserInfoSchoolModel = new UserInfoSchoolModel();
    public UserInfoSettingsModel mUserInfoSettingsModel = new UserInfoSettingsModel();
    public UserInfoSignModel mUserInfoSignModel = new UserInfoSignModel();
    public UserInfoCandyModel mUserInfoCandyModel = new UserInfoCandyModel();
    public UserInfoClockModel mUserInfoClockModel = new UserInfoClockModel();
    /**
     * Starts empty; distinct from UserInfoSignModel.sub_event_list, which holds strings instead of
     * CaseAlarmModel objects.
     */
    public List<CaseAlarmModel> sub_event_list = new ArrayList<>();
    public String fun_content = "";
}
