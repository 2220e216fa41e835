package com.veltevan.dreamnauting.ui.activity;

import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OnLoadTest {

    /** A screen that keeps its own private list field: onLoad after its request still stops that list. */
    @Test
    public void onLoadReachesTheScreensOwnList() {
        ApiServer.shared();
        FdRankActivity rank = Robolectric.buildActivity(FdRankActivity.class).setup().get();
        TextView time = rank.findViewById(R.id.xlistview_header_time);
        TestSupport.until(() -> time.getText().length() > 0);
    }
}
