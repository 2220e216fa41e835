/*
 * Upload response holding UploadPathModel results both as a typed list and as a raw org.json
 * JSONArray; both are null until set.
 */
package com.veltevan.dreamnauting.app.db.model;

import com.veltevan.dreamnauting.app.db.model.detail.UploadPathModel;

import java.util.List;

import org.json.JSONArray;

/**
 * 描述          : 上传文件model
 */
public class UploadFileModel extends BaseModel {
    public List<UploadPathModel> upload_list;
    public JSONArray json_array;
}
