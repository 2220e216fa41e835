/*
 * Upload response carrying a list of integer ids, null until assigned.
 */
package com.veltevan.dreamnauting.app.db.model;

import java.util.List;

public class UploadModel extends BaseModel {
    public List<Integer> ids;
}
