/*
 * User row holding userid, uin and three strings: logo URL, JSON content and nickname.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

public class DBUserInfoModel {
    public int userid;
    public int uin;
    public String logo_url = "";
    public String jsonContent = "";
    public String nick_name  = "";
}
