/*
 * School entry with id, uid and name strings, each empty by default.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

public class SchoolModel {
    public String id = "";
    public String uid = "";
    public String name = "";
}
