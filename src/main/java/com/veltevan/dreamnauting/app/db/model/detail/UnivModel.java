/*
 * University entry with id, pid and name strings, all empty by default.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

/**
 * 描述          : 大学model
 */
public class UnivModel {
    public String id = "";
    public String pid = "";
    public String name = "";
}
