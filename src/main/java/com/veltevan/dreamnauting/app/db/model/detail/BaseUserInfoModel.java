/*
 * Basic user profile fields that UserInfoModel extends; strings default to empty.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

public class BaseUserInfoModel {
    public int uin;
    public String mobile = "";
    public String declaration = "";
    public String logo_url = "";
    public String nick_name = "";
    public int gender;
    public int level;
    public int feeds_num;
    public BaseUserInfoModel(){
    }

    /**
     * Sets only uin, logo_url, nick_name and gender; mobile, declaration, level and feeds_num keep
     * their defaults.
     */
    public BaseUserInfoModel(int uin, String logo_url, String nick_name, int gender) {
        this.uin = uin;
        this.logo_url = logo_url;
        this.nick_name = nick_name;
        this.gender = gender;
    }
}
