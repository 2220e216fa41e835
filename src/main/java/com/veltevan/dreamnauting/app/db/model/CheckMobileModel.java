/*
 * Mobile-check response adding one status code, default 0.
 */
package com.veltevan.dreamnauting.app.db.model;

public class CheckMobileModel extends BaseModel {
    public int status = 0;
}
