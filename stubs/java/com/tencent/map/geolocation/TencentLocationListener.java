package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's listener: receives one location fix, or an error.
 */
public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);
}
