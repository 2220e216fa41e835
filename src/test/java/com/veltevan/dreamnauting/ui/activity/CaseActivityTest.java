/*
 * Drives CaseActivity under Robolectric against the shared stub API server. Each test first builds
 * its data through Accounts and EventsData: users, an event, feeds and comments. It then opens the
 * activity with a BaseCaseModel carrying that event's id and title, clicks views in list rows and
 * dialogs, and checks the screen, local databases, broadcasts and server state. Whoever signed up
 * or was switched to last is the acting user, because Accounts saves that user's token, so the
 * order of those calls decides who likes, comments or deletes. TestSupport.settle() follows each
 * action that reaches the server so its reply is applied before any assertion.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.ReplyDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.BaseCaseModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CaseActivityTest {

    /** Event page: like, comment (with its local records), reply, delete one's own comment, expand the rest; a comment on a feed deleted meanwhile is refused. */
    @Test
    public void feedTakesLikesCommentsRepliesAndDeletes() throws Exception {
        // 阿强's token is kept so the test can act as him again near the end and delete his feed.
        String qiang = Accounts.signUp("阿强");
        // logIn answers 阿强's uin, which the chat-record check below pairs with the commenter's
        // uin.
        int other = Accounts.logIn().uin;
        String title = "读书" + System.nanoTime();
        int event = EventsData.event(title);
        for (int i = 0; i < 10; i++) {
            EventsData.feed(event, "旧记录" + i); // the feed list has a second page
        }
        int feed = EventsData.feed(event, "阿强的记录");
        // These three comments are 阿强's own. Trace of the count checked later: 3 plus 写得好 is 4,
        // plus the reply 谢谢 is 5, minus the deleted 写得好 is 4.
        for (int i = 1; i <= 3; i++) {
            EventsData.post("api.CommentService.comment", new JSONObject().put("feed_id", feed).put("content", "评论" + i));
        }
        // Signing 小红 up replaces the saved token, so everything from here on runs as 小红; her token
        // is kept for switching back.
        String mine = Accounts.signUp("小红");
        int me = Accounts.logIn().uin;
        CaseActivity a = open(event, title);
        ListView list = a.findViewById(R.id.xlistview);
        assertEquals(title, ((TextView) a.findViewById(R.id.title_txt)).getText().toString());

        row(list).findViewById(R.id.fav_num_txt).performClick();
        TestSupport.settle();
        assertEquals("1", text(row(list), R.id.fav_num_txt));

        row(list).findViewById(R.id.comment_num_txt).performClick();
        send("写得好");
        assertNotNull(comment(row(list), "写得好"));
        // One comment leaves one reply record under 小红's uin and a chat record keyed by the feed
        // author's uin and hers; only the first broadcast recorded in this test is checked.
        assertEquals(1, new ReplyDBManager(a).query(me).size());
        assertNotNull(new ChatDBManager(a).queryChatByUin(other, me));
        assertEquals(Config.NOTICE_TRACE_MSG_RECEIVE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // Clicking another user's comment opens a reply dialog whose label names that comment's
        // author.
        comment(row(list), "评论1").performClick();
        assertEquals("回复阿强", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.reply_txt));
        send("谢谢");
        assertEquals("阿强：", text(comment(row(list), "谢谢"), R.id.to_name_txt));

        // A long click on one's own comment opens a dialog whose single button deletes it.
        comment(row(list), "写得好").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.single_btn).performClick();
        TestSupport.settle();
        assertNull(comment(row(list), "写得好"));

        // The expand link is visible because some comments are collapsed; the newest reply 谢谢 is
        // among the hidden ones until it is clicked.
        View more = row(list).findViewById(R.id.open_txt_view);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertNull(comment(row(list), "谢谢"));
        more.performClick();
        TestSupport.settle();
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.more_conmment_view).getVisibility());
        assertNotNull(comment(row(list), "谢谢"));
        assertEquals("4", text(row(list), R.id.comment_num_txt));

        row(list).findViewById(R.id.comment_num_txt).performClick();
        send("再评");
        // After expanding, a new comment must not duplicate the rows already shown, so every
        // visible match for 评论1 is collected and counted.
        List<View> shown = new ArrayList<View>();
        comments(row(list), "评论1", shown);
        assertEquals(1, shown.size());
        assertNotNull(comment(row(list), "再评"));

        // The feed is deleted on the server as 阿强 without refreshing the list, so 小红 still sees it
        // and can try to comment on it.
        Accounts.use(qiang);
        EventsData.post("api.FeedsService.delete", new JSONObject().put("feed_id", feed));
        Accounts.use(mine);
        row(list).findViewById(R.id.comment_num_txt).performClick();
        send("还在吗"); // the author deleted the feed meanwhile: refused, and the spinner goes
        assertEquals("动态不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** One's own feed is shared (and the share reported); another author's feed offers a report, which is sent. */
    @Test
    public void ownFeedSharesOthersReport() throws Exception {
        // 阿强's feed is created first; signing 小红 in afterwards makes her the acting user and the
        // author of 我的记录.
        EventsData.signIn("阿强");
        String title = "跑步" + System.nanoTime();
        int event = EventsData.event(title);
        EventsData.feed(event, "阿强的记录");
        EventsData.signIn("小红");
        EventsData.feed(event, "我的记录");
        CaseActivity a = open(event, title);
        ListView list = a.findViewById(R.id.xlistview);

        // row() finds 阿强's feed, so 小红's own row is looked up here by its text.
        EventsData.row(list, R.id.content_txt, "我的记录").findViewById(R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_img).performClick();
        TestSupport.settle();
        // The share count is read back from the server, which shows the share was reported and not
        // only shown.
        JSONObject me = EventsData.post("api.UserInfoService.getMyself", new JSONObject());
        assertEquals(1, me.getJSONObject("user_infos").getJSONObject("candy_infos").getInt("share_num"));

        row(list).findViewById(R.id.share_btn).performClick();
        // On 阿强's feed the share dialog offers a report; the second dialog picks a reason, and
        // after the server replies a single-button dialog is showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_txt_02).performClick();
        TestSupport.settle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.single_btn));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pull to refresh after a new post: the row it takes over loads that post's picture and shows its author's avatar. */
    @Test
    public void refreshedRowLoadsItsOwnPictures() throws Exception {
        // Derives the stub server's file base from its API address. For example, an API URL ending
        // in "/1/rest" becomes one ending in "/files/", and a.jpg, h.jpg and p.jpg are placed
        // under it.
        String files = ApiServer.shared().apiUrl().replace("1/rest", "files/");
        EventsData.signIn("阿强");
        String title = "画画" + System.nanoTime();
        int event = EventsData.event(title);
        EventsData.post("api.FeedsService.publish", new JSONObject().put("event_id", event).put("content", "阿强的画").put("url", files + "a.jpg"));
        EventsData.signIn("小红");
        // Only 小红 gets an avatar, so a row that showed 阿强's feed hides its avatar and must show it
        // again once it displays 小红's feed.
        EventsData.post("api.UserInfoService.modify", new JSONObject().put("logo_url", files + "h.jpg"));
        CaseActivity a = open(event, title);
        ListView list = a.findViewById(R.id.xlistview);
        a.onRefresh(); // bound again: 阿强 has no avatar, so his row hides it
        TestSupport.settle();
        View before = shown(list, "阿强的画");
        EventsData.post("api.FeedsService.publish", new JSONObject().put("event_id", event).put("content", "小红的画").put("url", files + "p.jpg"));
        a.onRefresh();
        TestSupport.settle();
        View row = shown(list, "小红的画");
        // The same child view now shows 小红's post, which means the adapter rebound a recycled row.
        // Its avatar visibility and its picture must therefore have been reset for the new feed
        // rather than kept from 阿强's.
        assertSame(before, row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.avatar_img).getVisibility());
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.img));
        assertTrue(loading, loading.startsWith(files + "p.jpg"));
    }

    /** The list's child showing the feed with that text. */
    private static View shown(ListView list, String content) {
        // Unlike EventsData.row, which builds detached views, this scans the children actually
        // attached to the list; the identity check on recycled rows needs those.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.content_txt);
            if (t != null && content.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("not shown: " + content);
    }

    private static CaseActivity open(int event, String title) {
        // The model carries the event id and title that the activity shows and loads feeds for.
        BaseCaseModel m = new BaseCaseModel(event, title, System.currentTimeMillis(), 1, "", "阿强", "", "摘要",
                "详情", "", 0, 0, 0, 0, 0, 1, 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CaseActivity.class).putExtra("case", m);
        // setup() runs the activity through create, start and resume; settle() then lets the first
        // page of feeds load.
        CaseActivity a = Robolectric.buildActivity(CaseActivity.class, i).setup().get();
        TestSupport.settle();
        return a;
    }

    private static View row(ListView list) {
        // Each call builds 阿强's feed row afresh from the adapter, so assertions read the adapter's
        // current state rather than a view from before the last change.
        return EventsData.row(list, R.id.content_txt, "阿强的记录");
    }

    /** Types the text into the comment dialog and sends it. */
    private static void send(String text) {
        // The latest dialog is the comment or reply dialog opened by the preceding click.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comment_edit)).setText(text);
        d.findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();
    }

    /** The shown comment row (id 123) with that text, or null. */
    private static View comment(View v, String text) {
        List<View> found = new ArrayList<View>();
        comments(v, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void comments(View v, String text, List<View> found) {
        // Hidden subtrees are skipped, so collapsed comments count as absent.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view matches only if it has id 123 and its comment_txt child reads the given text.
        if (v.getId() == 123 && text.equals(text(v, R.id.comment_txt))) {
            found.add(v);
        }
        // The instanceof test sits in the loop condition, so leaf views run zero iterations; all
        // matches are collected, not just the first.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            comments(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    private static String text(View v, int id) {
        // Throws if the view has no TextView with that id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
