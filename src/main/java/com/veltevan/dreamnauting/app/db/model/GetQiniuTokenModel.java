/*
 * Response holding an upload token string for the Qiniu service, empty by default.
 */
package com.veltevan.dreamnauting.app.db.model;

/**
 * 描述          : 获取七牛token
 */
public class GetQiniuTokenModel extends BaseModel {
    public String uptoken = "";
}
