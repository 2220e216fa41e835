/*
 * One uploaded image's url and blur_url, both empty strings by default.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

/**
 * 描述          : 上传图片路径Model
 */
public class UploadPathModel {
    public String url = "";
    public String blur_url  = "";
}
