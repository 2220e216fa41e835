/*
 * Answers location requests from the newest last known fix of Android's providers, with the
 * Geocoder's addresses near it wrapped as places. Each request is posted to the main looper, so
 * the listener is called after the caller returns and is skipped if removeUpdates ran first.
 * getInstance replaces the shared manager whenever a different application context is passed.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent location SDK's manager: the SDK and its servers are not rebuilt here. It
 * answers from Android's own LocationManager (the newest last known fix of its providers) and names
 * the places near it through Android's Geocoder, when one is present; with no fix it reports an error.
 */
public class TencentLocationManager {

    public static final int ERROR_NO_FIX = 404;
    private static TencentLocationManager instance;
    private final Context context;
    /** One geocoder for this manager, so that what it answers can be set up (e.g. under Robolectric). */
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TencentLocationListener> listeners = new ArrayList<TencentLocationListener>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /** Answers the listener once, on the main thread; returns 0 when the request was taken. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                Location fix = lastKnownLocation();
                if (fix == null) {
                    listener.onLocationChanged(null, ERROR_NO_FIX, "no location fix");
                } else {
                    listener.onLocationChanged(new Fix(fix, nearby(fix)), TencentLocation.ERROR_OK, "OK");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private List<TencentPoi> nearby(Location fix) {
        List<TencentPoi> pois = new ArrayList<TencentPoi>();
        if (!Geocoder.isPresent()) {
            return pois;
        }
        try {
            List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 10);
            if (addresses != null) {
                for (Address address : addresses) {
                    pois.add(new Poi(address));
                }
            }
        } catch (Exception e) {
            // 没有地理编码服务时只返回定位点
        }
        return pois;
    }

    private static class Fix implements TencentLocation {
        private final Location location;
        private final List<TencentPoi> pois;

        Fix(Location location, List<TencentPoi> pois) {
            this.location = location;
            this.pois = pois;
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public List<TencentPoi> getPoiList() {
            return pois;
        }
    }

    private static class Poi implements TencentPoi {
        private final Address address;

        Poi(Address address) {
            this.address = address;
        }

        public String getName() {
            return address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
        }

        public String getAddress() {
            return address.getAddressLine(0);
        }

        public double getLatitude() {
            return address.getLatitude();
        }

        public double getLongitude() {
            return address.getLongitude();
        }
    }
}
