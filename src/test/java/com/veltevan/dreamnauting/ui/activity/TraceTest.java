/*
 * Tests the trace tab, push handling and the conversation screen, checking the device's chat,
 * feed, reply and user-info tables alongside what the views show. me and me + 1 stand for two
 * users of the same phone: rows seeded for me + 1 must never be changed by actions taken as me.
 * Conversations are seeded straight into the chat table by chat(), and replyPushed() has 小明
 * comment on my feed, then delivers the matching push. push() sends the broadcast the push
 * receiver handles and settles, so its effects are done before the assertions. Tests read alert
 * counts, cached feeds and stored profiles back from the tables to confirm each step.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.FeedDBManager;
import com.veltevan.dreamnauting.app.db.ReplyDBManager;
import com.veltevan.dreamnauting.app.db.UserInfoDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.DBChatModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBFeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBUserInfoModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TraceTest extends MemberTestBase {

    /** Home tab 3: conversations newest first with their profiles fetched and kept; delete one (the row below, whose profile can't be had, takes its place blank); open one. */
    @Test
    public void conversations() throws Exception {
        // The first element of register's answer is the new member's uin.
        int b = Integer.parseInt(register("小明")[0]);
        int c = Integer.parseInt(register("小红")[0]);
        long now = System.currentTimeMillis();
        // Newest first, the list runs 小明 (now, 2 alerts), 小红 (30 days ago), then 9999 (31 days
        // ago, 1 alert), which puts them at children 2, 3 and 4.
        chat(me, c, 0, now - 30L * 24 * 3600 * 1000);
        chat(me, b, 2, now);
        chat(me, 9999, 1, now - 31L * 24 * 3600 * 1000); // a member the server does not know
        // Same partner as above but under the other user, so deleting my conversation with 小红 must
        // leave this row alone.
        chat(me + 1, c, 1, now); // another user of this phone talks with 小红 too
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle();
        home.findViewById(R.id.rbThree).performClick();
        TestSupport.settle();
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.fragement_trace).getView();
        texts("FragmentTrace", tab);
        // The tab fetched 小红's profile and stored it under me.
        assertEquals("小红", new UserInfoDBManager(app).queryUserInfoByUin(c, me).nick_name);
        ListView list = (ListView) tab.findViewById(R.id.xlistview);
        assertEquals("小明", text(list.getChildAt(2), R.id.name_txt));
        assertEquals("2", text(list.getChildAt(2), R.id.warn_num_txt));
        assertEquals("小红", text(list.getChildAt(3), R.id.name_txt));

        int rows = list.getCount();
        // A long press must not open the conversation, only the delete dialog.
        longPress(list, list.getChildAt(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.single_btn).performClick();
        TestSupport.settle();
        // Only my row is removed; the other user's row for 小红 keeps its one alert.
        assertNull(new ChatDBManager(app).queryChatByUin(c, me));
        assertEquals(1, new ChatDBManager(app).queryChatByUin(c, me + 1).alertcount);
        assertEquals(rows - 1, list.getCount());
        View left = list.getChildAt(3);
        // The unknown member's row moved up to child 3 and shows no name, because no profile could
        // be fetched.
        assertEquals("", text(left, R.id.name_txt));
        // With no content stored, the row shows the conversation's time as ConfigUtil formats it.
        assertEquals(ConfigUtil.todayYesterdayAndMore(now - 31L * 24 * 3600 * 1000), text(left, R.id.content_txt));
        assertEquals("1", text(left, R.id.warn_num_txt));
        left.findViewById(R.id.avatar_img).performClick();
        // The avatar still opens the member screen, with the uin taken from the chat row.
        assertEquals(9999, shadowOf(app).getNextStartedActivity().getIntExtra("fuin", 0));

        // Opening the conversation clears its alerts before TraceActivity starts.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(0, new ChatDBManager(app).queryChatByUin(b, me).alertcount);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TraceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b, next.getIntExtra("fuin", 0));
    }

    /** A push of a reply to my feed: stored, feed fetched, conversation raised, trace dot shown; an event push sets its dot. */
    @Test
    public void push() throws Exception {
        int[] bf = replyPushed();
        int b = bf[0], feed = bf[1];
        // The push left one alert, one stored reply and a cached copy of the feed.
        assertEquals(1, new ChatDBManager(app).queryChatByUin(b, me).alertcount);
        assertEquals(1, new ReplyDBManager(app).queryByFeedId(feed, me, me, b).size());
        DBFeedModel cached = new FeedDBManager(app).queryFeedByUin(feed, me);
        // The cached row under me holds 小明 as fuin and me as uin, apart from the bare row kept for
        // me + 1.
        assertEquals(b, cached.fuin);
        assertEquals(me, cached.uin);

        // Five alerts for the other user, which the next push must not touch.
        chat(me + 1, b, 5, 0);
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle();
        long at = System.currentTimeMillis();
        // Type 2 is a reply push; without an id it still raises my conversation with 小明.
        push(new JSONObject().put("type", 2).put("data", new JSONObject().put("uin", b).put("nick_name", "小明")
                .put("feed_id", feed).put("content", "快起").put("create_time", at)));
        // My count goes from 1 to 2 while the other user's stays at 5.
        assertEquals(2, new ChatDBManager(app).queryChatByUin(b, me).alertcount);
        assertEquals(5, new ChatDBManager(app).queryChatByUin(b, me + 1).alertcount);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rbThree).findViewById(R.id.warn_img).getVisibility());
        home.findViewById(R.id.rbThree).performClick();
        TestSupport.settle();
        // Opening the tab hides the trace dot.
        assertEquals(View.GONE, home.findViewById(R.id.rbThree).findViewById(R.id.warn_img).getVisibility());
        View row = ((ListView) home.getSupportFragmentManager().findFragmentById(R.id.fragement_trace).getView()
                .findViewById(R.id.xlistview)).getChildAt(2);
        // The row's texts are name, today's time and the alert count: for a push at 08:05 the
        // middle one reads 今天 08:05.
        assertEquals("[小明, 今天 " + new SimpleDateFormat("HH:mm").format(new Date(at)) + ", 2]", texts("FragmentTrace", row).toString());

        // The event id comes from the feed JSON the push had cached.
        int event = new JSONObject(cached.jsonContent).getInt("event_id");
        // A type 1 push carries only an event id and marks that event's dot.
        push(new JSONObject().put("type", 1).put("data", new JSONObject().put("event_id", event)));
        home.findViewById(R.id.rbTwo).performClick();
        TestSupport.settle();
        View sub = home.getSupportFragmentManager().findFragmentById(R.id.fragement_sub).getView();
        texts("FragmentSub", sub);
        // One warn_img view is found in the subscription tab.
        assertEquals(1, all(sub, R.id.warn_img).size());
    }

    /** A conversation: cached feed and replies, profile header kept for me alone; reply to a reply; the photo; the avatar. */
    @Test
    public void conversation() throws Exception {
        int[] bf = replyPushed();
        int b = bf[0], feed = bf[1];
        UserInfoDBManager infos = new UserInfoDBManager(app);
        // A stale profile for 小明 is stored under both users; opening the conversation must refresh
        // only mine.
        for (int u : new int[] {me, me + 1}) {
            DBUserInfoModel info = new DBUserInfoModel();
            info.uin = b;
            info.userid = u;
            info.nick_name = "旧名";
            infos.add(info);
        }
        Activity trace = Robolectric.buildActivity(TraceActivity.class,
                new Intent(app, TraceActivity.class).putExtra("fuin", b)).setup().get();
        TestSupport.settle();
        View root = trace.getWindow().getDecorView();
        texts("TraceActivity", root);
        assertEquals("小明", text(root, R.id.name_txt));
        assertEquals("我的动态", text(root, R.id.content_txt));
        assertEquals("小明：", text(root, R.id.from_name_txt));
        assertEquals("小明", infos.queryUserInfoByUin(b, me).nick_name);
        assertEquals("旧名", infos.queryUserInfoByUin(b, me + 1).nick_name);

        // After the click, the reply goes to 小明: the feed's second comment names him as reply_uin,
        // a second reply is stored, and two views with id 123 now show.
        find(root, 123).performClick();
        say("回复小明", "谢谢");
        texts("TraceActivity", root);
        assertEquals(b, comments(feed).getJSONObject(1).getInt("reply_uin"));
        assertEquals(2, new ReplyDBManager(app).queryByFeedId(feed, me, me, b).size());
        assertEquals(2, all(root, 123).size());

        // Tapping the photo opens the picture viewer; tapping the avatar opens 小明's member screen
        // with his uin.
        find(root, R.id.img).performClick();
        assertEquals(ScanPicActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        find(root, R.id.avatar_img).performClick();
        Intent member = shadowOf(app).getNextStartedActivity();
        assertEquals(MemberHomeActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(b, member.getIntExtra("fuin", 0));
    }

    /** A long conversation scrolled down: rows reused from 小明's first 12 feeds (from before he had an avatar) don't hide his avatar on his later ones. */
    @Test
    public void scrolledConversationKeepsAvatars() throws Exception {
        int b = Integer.parseInt(register("小明")[0]);
        FeedDBManager feeds = new FeedDBManager(app);
        // Sixteen cached feeds: numbers 0 to 11 have an empty logo_url and 12 to 15 point at an
        // avatar file on the stub server.
        for (int i = 0; i < 16; i++) {
            DBFeedModel f = new DBFeedModel();
            f.feedid = 900000 + i;
            f.uin = f.fuin = b;
            f.userid = me;
            // The avatar URL is built by replacing 1/rest in the API URL with the files path.
            f.jsonContent = new JSONObject().put("feed_id", f.feedid).put("content", "第" + i + "条").put("url", "")
                    .put("user_infos", new JSONObject().put("uin", b).put("logo_url", i < 12 ? "" : ApiServer.shared().apiUrl().replace("1/rest", "files/b.jpg"))).toString();
            feeds.add(f);
        }
        ListView list = Robolectric.buildActivity(TraceActivity.class, new Intent(app, TraceActivity.class).putExtra("fuin", b))
                .setup().get().findViewById(R.id.xlistview);
        list.setSelection(0); // it opens at the newest
        // Settling after the selection lets the rows load before scrolling.
        TestSupport.settle();
        // Scrolls a quarter of the list's height per step, for at most 50 steps, until the last
        // row shows, so views from no-avatar rows get reused for the later feeds.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 4);
        }
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches only 第12条 to 第15条, the feeds with an avatar; rows without content_txt are
            // skipped.
            if (row.findViewById(R.id.content_txt) != null && text(row, R.id.content_txt).matches("第1[2-5]条")) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.avatar_img).getVisibility());
                rows++;
            }
        }
        // At least one avatar row must have been checked, or the loop would prove nothing.
        assertTrue(rows > 0);
    }

    /** 小明 comments on my feed (with a photo, kept already by another user of this phone) and the push of that reply arrives; returns {小明's uin, feed id}. */
    private int[] replyPushed() throws Exception {
        String[] b = register("小明");
        int uin = Integer.parseInt(b[0]);
        // My feed carries a photo served by the stub server.
        int feed = feed(myToken, "我的动态", ApiServer.shared().apiUrl().replace("1/rest", "files/p.jpg"));
        // A bare row for the same feed id under me + 1, so the push must store and fetch a
        // separate row for me.
        DBFeedModel kept = new DBFeedModel();
        kept.feedid = feed;
        kept.userid = me + 1;
        new FeedDBManager(app).add(kept);
        // Posted with 小明's token, the second element of register's answer.
        int cmt = data(post(b[1], "CommentService.comment", new JSONObject().put("feed_id", feed).put("content", "好")))
                .getInt("cmt_id");
        // This push carries the comment id, unlike the later one in push().
        push(new JSONObject().put("type", 2).put("data", new JSONObject().put("id", cmt).put("uin", uin)
                .put("nick_name", "小明").put("feed_id", feed).put("content", "好").put("create_time", System.currentTimeMillis())));
        return new int[] {uin, feed};
    }

    /** What the push SDK broadcasts for a pass-through message. */
    private void push(JSONObject payload) {
        // The payload travels as UTF-8 bytes under action 10001, with fixed task and message ids.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.dreamnauting").putExtra("action", 10001)
                .putExtra("payload", payload.toString().getBytes(StandardCharsets.UTF_8))
                .putExtra("taskid", "t1").putExtra("messageid", "m1"));
        // Settling lets the receiver finish storing, fetching and updating before the caller
        // asserts.
        TestSupport.settle();
    }

    private void chat(int userid, int uin, int alerts, long time) {
        // The row holds no content, so screens show its time instead.
        DBChatModel chat = new DBChatModel();
        chat.uin = uin;
        chat.userid = userid;
        chat.alertcount = alerts;
        chat.time = time;
        new ChatDBManager(app).add(chat);
    }
}
