/*
 * Tests the record screen end to end. It is opened from the event page's right-hand button with
 * the intent that page starts. It must refuse an empty record, take a photo through the album
 * picker and a place through the location screen's result, then post and finish. The post is
 * checked by reading the event's feed list from the stub server, and the event page, handed back
 * the result, must list the new text. A second test starts the screen with no intent extras.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.model.detail.BaseCaseModel;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /** The event page's camera button opens the record; text, a photo and a place are posted; the page then shows the feed. */
    @Test
    public void recordIsPostedWithPhotoAndPlace() throws Exception {
        EventsData.signIn("小红");
        String title = "早起" + System.nanoTime();
        // EventsData.event creates the event on the server and returns its id, which both the
        // model and the final feed query use.
        int event = EventsData.event(title);
        // The model carries the event id and title; the title and the ninth argument are what the
        // record screen must show in its header.
        BaseCaseModel m = new BaseCaseModel(event, title, System.currentTimeMillis(), 1, "", "小红", "", "摘要",
                "每天早起", "", 0, 0, 0, 0, 0, 1, 1);
        CaseActivity page = Robolectric.buildActivity(CaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaseActivity.class).putExtra("case", m)).setup().get();
        TestSupport.settle();
        page.findViewById(R.id.right_view).performClick();
        // The record screen is built from the exact intent the page started, so it receives
        // whatever extras the page attached.
        IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class, open.intent).setup().get();
        assertEquals(title, text(a, R.id.case_title_txt));
        assertEquals("每天早起", text(a, R.id.case_content_txt));

        // Posting before any text is typed must be refused with a toast.
        a.findViewById(R.id.right_txt).performClick();
        assertEquals("请输入记录内容", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.add_pic_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // A tiny real JPEG is written to the cache, and its file Uri is returned as the album
        // result, so the screen can load it and show the preview.
        File picked = new File(a.getCacheDir(), "picked.jpg");
        FileOutputStream photo = new FileOutputStream(picked);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pic_img).getVisibility());

        a.findViewById(R.id.place_txt).performClick();
        // The place button must start the location screen for a result; a hand-made result with
        // place, lat and lng is then fed back.
        IntentForResult loc = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LocActivity.class.getName(), loc.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(loc.intent, Activity.RESULT_OK,
                new Intent().putExtra("place", "图书馆").putExtra("lat", 39.9).putExtra("lng", 116.3));
        assertEquals("图书馆", text(a, R.id.place_txt));

        ((EditText) a.findViewById(R.id.record_edit)).setText("六点起床读书");
        a.findViewById(R.id.right_txt).performClick();
        TestSupport.settle();
        // Once the upload and publish settle, the screen must finish with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The event's newest feed, at index 0, must carry the place and an http URL for the
        // uploaded photo.
        JSONObject feed = EventsData.post("api.FeedsService.eventFeedsList", new JSONObject().put("event_id", event))
                .getJSONArray("feed_list").getJSONObject(0);
        assertEquals("图书馆", feed.getString("place"));
        assertTrue(feed.getString("url").startsWith("http"));
        // The page is handed the result for the intent it started, with null data, after which its
        // list must contain the new text.
        shadowOf(page).receiveResult(open.intent, Activity.RESULT_OK, null);
        TestSupport.settle();
        assertNotNull(EventsData.row((ListView) page.findViewById(R.id.xlistview), R.id.content_txt, "六点起床读书"));
    }

    /** Started from a reminder notification with no extras, the screen still opens. */
    @Test
    public void opensWithoutExtras() throws Exception {
        EventsData.signIn("小红");
        // With no extras, the title view is left empty and the screen still starts.
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals("", text(a, R.id.case_title_txt));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
