/*
 * Location entry with place name, address, latitude, longitude and a selection flag.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

/**
 * 描述          : loc model
 */
public class LocModel {
    public String poi_place = "";
    public String address = "";
    public double mLatitude;
    public double mLongitude;
    public boolean is_select = false;

    public LocModel(){

    }

    /**
     * Stores latitude and longitude into the m-prefixed fields; the other arguments copy into
     * fields of the same name.
     */
    public LocModel(String poi_place, String address, double latitude, double longitude, boolean is_select) {
        this.poi_place = poi_place;
        this.address = address;
        mLatitude = latitude;
        mLongitude = longitude;
        this.is_select = is_select;
    }
}
