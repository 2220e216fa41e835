/*
 * WeChat access-token response fields, all strings defaulting to empty; even expires_in is held as
 * a string rather than a number.
 */
package com.veltevan.dreamnauting.app.db.model;

/**
 * 描述           : 获取微信token
 */
public class GetWxAccessTokenModel extends BaseModel {
    public String access_token = "";
    public String expires_in = "";
    public String refresh_token = "";
    public String openid = "";
    public String scope = "";

}
