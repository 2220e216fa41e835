/*
 * Shared response fields, defaulting to retcode -1 and a load-failure message until filled.
 */
package com.veltevan.dreamnauting.app.db.model;

/**
 * 描述           : BaseModel
 */
public class BaseModel {
    public int retcode = -1;
    public String msg = "加载失败";
    public int num;
    public String token = "";
    public long server_time;
}
