/*
 * Nickname-check response adding one status code to BaseModel, default 0.
 */
package com.veltevan.dreamnauting.app.db.model;

/**
 * 描述          : 检测昵称model
 */
public class ChecknicknameModel extends BaseModel {
    public int status = 0;//1存在
}
