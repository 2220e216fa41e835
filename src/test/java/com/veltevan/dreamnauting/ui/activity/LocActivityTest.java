/*
 * Drives the location-picking screen under Robolectric. Both location providers are first switched
 * off, so the screen must report a location failure with a toast when it starts. GPS is then
 * enabled with a last-known fix, and the geocoder the location manager singleton holds is given
 * one canned address. A manual refresh, followed by idling the main looper, fills the list. The
 * test picks that place, checks the tick mark moves onto it, and presses the title bar's right
 * button to read back the activity result.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.veltevan.dreamnauting.R;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocActivityTest {

    /** With location off it says so; once on, a refresh lists the places LocationManager and Geocoder report; OK returns the pick. */
    @Test
    public void listsTheReportedPlacesAndReturnsThePick() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off before setup, so the screen's first location attempt fails and
        // raises the toast checked next.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocActivity a = Robolectric.buildActivity(LocActivity.class).setup().get();
        assertEquals("定位失败，请检查GPS是否开启", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.99);
        fix.setLongitude(116.31);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address library = new Address(Locale.CHINA);
        library.setFeatureName("图书馆");
        library.setAddressLine(0, "海淀路1号");
        library.setLatitude(39.98);
        library.setLongitude(116.30);
        // The geocoder is read by reflection from the singleton's private field, so the canned
        // address is attached to the very object the screen queries.
        Object geocoder = ReflectionHelpers.getField(TencentLocationManager.getInstance(a), "geocoder");
        ((ShadowGeocoder) Shadow.extract(geocoder)).setFromLocation(Arrays.asList(library));
        a.onRefresh();
        // Idling the main looper runs the work onRefresh posted, so the list is filled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = a.findViewById(R.id.xlistview);
        // The row that opts out of showing a location is expected at adapter position 1, ahead of
        // the geocoded place.
        assertEquals(1, EventsData.position(list, R.id.loc_txt, "不显示位置"));
        int p = EventsData.position(list, R.id.loc_txt, "图书馆");
        View row = list.getAdapter().getView(p, null, list);
        // The click goes through the ListView, so its item-click listener runs with the row's own
        // position, as a tap would.
        list.performItemClick(row, p, p);
        assertEquals(View.VISIBLE, EventsData.row(list, R.id.loc_txt, "图书馆").findViewById(R.id.ic_place_gou).getVisibility());
        assertNotEquals(View.VISIBLE, EventsData.row(list, R.id.loc_txt, "不显示位置").findViewById(R.id.ic_place_gou).getVisibility());

        a.findViewById(R.id.right_txt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("图书馆", shadowOf(a).getResultIntent().getStringExtra("place"));
        // The expected latitude is that of the chosen address, 39.98, not the GPS fix's 39.99.
        assertEquals(39.98, shadowOf(a).getResultIntent().getDoubleExtra("lat", 0), 0.01);
    }
}
