package com.tencent.map.geolocation;

import java.util.List;

/**
 * Stand-in for the Tencent location SDK's location fix.
 */
public interface TencentLocation {

    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    List<TencentPoi> getPoiList();
}
