/*
 * Checks the full-screen picture viewer started from an event page. A feed with a picture URL is
 * published, the event page lists it, and tapping the row's picture starts the viewer. The viewer
 * must repeat the feed's text and the row's displayed time, hold exactly one page in its pager,
 * and finish when that page is tapped.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.model.detail.BaseCaseModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanPicActivityTest {

    /** A feed's picture opens full screen with its text and time; tapping the picture closes it. */
    @Test
    public void feedPictureOpensFullScreen() throws Exception {
        EventsData.signIn("小红");
        String title = "写字" + System.nanoTime();
        int event = EventsData.event(title);
        // The picture URL is placed under the stub server's upload URL.
        String url = stubserver.ApiServer.shared().uploadUrl() + "p.jpg";
        EventsData.post("api.FeedsService.publish",
                new JSONObject().put("event_id", event).put("content", "今天的字").put("url", url));
        BaseCaseModel m = new BaseCaseModel(event, title, 0, 1, "", "小红", "", "", "", "", 0, 0, 0, 0, 0, 0, 1);
        CaseActivity page = Robolectric.buildActivity(CaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaseActivity.class).putExtra("case", m)).setup().get();
        TestSupport.settle();
        View row = EventsData.row((ListView) page.findViewById(R.id.xlistview), R.id.content_txt, "今天的字");
        row.findViewById(R.id.img).performClick();

        // The picture tap starts the viewer with a plain start rather than for a result, so the
        // intent is taken from the page's shadow and reused to build the viewer.
        Intent open = shadowOf(page).getNextStartedActivity();
        ScanPicActivity a = Robolectric.buildActivity(ScanPicActivity.class, open).setup().get();
        assertEquals("今天的字", ((TextView) a.findViewById(R.id.content_txt)).getText().toString());
        // The viewer's time is compared with the row's rendered text, so both must format the
        // feed's timestamp the same way.
        assertEquals(((TextView) row.findViewById(R.id.time_txt)).getText(),
                ((TextView) a.findViewById(R.id.time_txt)).getText());
        ViewPager pager = a.findViewById(R.id.mHackyViewPager);
        assertEquals(1, pager.getAdapter().getCount());
        // The adapter is asked for page 0 directly, so the picture view exists to be clicked
        // without laying out the pager.
        View picture = (View) pager.getAdapter().instantiateItem(pager, 0);
        picture.performClick();
        assertTrue(a.isFinishing());
    }
}
