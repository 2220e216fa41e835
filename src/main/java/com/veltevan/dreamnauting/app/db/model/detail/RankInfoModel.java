/*
 * One ranking row: a UserInfoModel, a type code and fun_content text.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

public class RankInfoModel {
    public UserInfoModel mUserInfoModel;
    public int type;//0-签到名次   1-创梦榜  2-特殊名次
    public String fun_content = "";

    public RankInfoModel() {

    }

    /**
     * Builds a row with only a type, leaving mUserInfoModel null and fun_content empty.
     */
    public RankInfoModel(int type) {
        this.type = type;
    }

    public RankInfoModel(UserInfoModel userInfoModel, String fun_content, int type) {
        this.mUserInfoModel = userInfoModel;
        this.fun_content = fun_content;
        this.type = type;
    }
}
