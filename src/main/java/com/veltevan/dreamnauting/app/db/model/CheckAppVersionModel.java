/*
 * Version-check response adding update details to BaseModel.
 */
package com.veltevan.dreamnauting.app.db.model;

/**
 * 描述          : 检测APP版本model
 */
public class CheckAppVersionModel extends BaseModel {
    public boolean newest = false;
    public String downurl = "";
    public String version = "";
    public int is_update;
    /**
     * Hides BaseModel.msg, so code reading msg through a BaseModel reference sees the other field.
     */
    public String msg = "";
}
