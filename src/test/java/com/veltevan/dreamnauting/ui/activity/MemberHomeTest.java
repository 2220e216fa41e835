/*
 * Exercises the member home screen against the stub API server. One test seeds another member's
 * feeds and comments, then likes, replies, comments, expands, pages and reports on that member's
 * page. The other works on the signed-in user's own page: it renames, deletes a comment and the
 * feed, shares and replaces the avatar. Seeding goes through post(), which switches to the given
 * member's token and restores the signed-in one afterwards. UI is driven through views found by id
 * under the window's decor view. Each step that fires a request is followed by
 * TestSupport.settle() before its effects are checked, on screen and by reading the server or
 * local databases back.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.FeedDBManager;
import com.veltevan.dreamnauting.app.db.ReplyDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.http.JsonUtils;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MemberHomeTest extends MemberTestBase {

    /** Another member's page: header, feed, like, a reply then a comment (the feed DB stays open), expand, load the next page, delete one's comment, report. */
    @Test
    public void memberPage() throws Exception {
        // register returns {uin, token} as strings; the uin is parsed for the page intent and for
        // the later reply_uin check.
        String[] b = register("小明");
        int uin = Integer.parseInt(b[0]);
        // Ten older feeds plus the one below make eleven, one more than the first page shows, so
        // onLoadMore later has exactly one feed to add.
        for (int i = 0; i < 10; i++) {
            feed(b[1], "旧" + i, "");
        }
        int feed = feed(b[1], "早起第一天", "");
        // Four comments by the member on the newest feed; with the reply and the comment sent
        // later, the count reaches 6.
        for (int i = 0; i < 4; i++) {
            post(b[1], "CommentService.comment", new JSONObject().put("feed_id", feed).put("content", "早" + i));
        }
        View home = open(uin);
        assertEquals("小明", text(home, R.id.name_txt));
        assertEquals("早起第一天", text(home, R.id.content_txt));

        // Tapping the like count sends a like, and settle lets the request return before the count
        // is read as 1.
        find(home, R.id.fav_num_txt).performClick();
        TestSupport.settle();
        assertEquals("1", text(home, R.id.fav_num_txt));

        // Clicking the first view with id 123 opens the comment dialog with a reply line naming
        // the member, so the text goes out as a reply.
        find(home, 123).performClick();
        say("回复小明", "早上好");
        // Tapping the comment count opens the same dialog with no reply target, so this is a plain
        // comment on the feed.
        find(home, R.id.comment_num_txt).performClick();
        say("", "加油");
        // Expanding shows the four seeded comments plus the two sent here, six in all, as the next
        // asserts count.
        find(home, R.id.open_txt_view).performClick();
        TestSupport.settle();
        texts("MemberHomeActivity", home);
        assertEquals(6, all(home, 123).size());
        assertEquals("6", text(home, R.id.comment_num_txt));
        // Index 4 of the server's comment list is the reply, so its reply_uin must be the member's
        // uin.
        assertEquals(uin, comments(feed).getJSONObject(4).getInt("reply_uin"));
        // Locally, only the two comments sent from this device are expected for this feed.
        assertEquals(2, new ReplyDBManager(app).queryByFeedId(feed, me, me, 0).size());
        // After commenting, a chat record for the member and a local copy of the feed must both
        // exist.
        assertNotNull(new ChatDBManager(app).queryChatByUin(uin, me));
        assertNotNull(new FeedDBManager(app).queryFeedByUin(feed, me));
        // Two broadcasts of this action are expected, matching the reply and the comment sent.
        assertEquals(2, broadcasts(Config.NOTICE_TRACE_MSG_RECEIVE));

        // The list's context is the activity itself; it is cast so its load-more handler can be
        // called directly.
        ListView list = (ListView) find(home, R.id.xlistview);
        ((MemberHomeActivity) list.getContext()).onLoadMore(); // pulled up: the 11th feed only
        TestSupport.settle();
        // Header and footer views are subtracted so only feed rows count: 10 from the first page
        // plus 1 loaded gives 11.
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Index 5 is the sixth and last of the id-123 views counted above; long-pressing it opens
        // a dialog whose single button confirms the delete.
        all(home, 123).get(5).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.single_btn).performClick();
        TestSupport.settle();
        assertFalse(texts("MemberHomeActivity", home).contains("加油"));
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Share opens a dialog; picking report and then a reason opens another, which must still
        // be showing, with a single button, once the request settles.
        find(home, R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_txt_01).performClick();
        TestSupport.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.single_btn));
    }

    /** One's own page: rename (nick_name sent, avatar kept), expand and delete an own comment, share, a long press on the header offers nothing, delete the feed, new avatar. */
    @Test
    public void ownPage() throws Exception {
        // The logo URL is built from the stub server's API URL by swapping the path, so it points
        // at a file on that same server.
        String logo = ApiServer.shared().apiUrl().replace("1/rest", "files/old.jpg");
        post(myToken, "UserInfoService.modify", new JSONObject().put("logo_url", logo));
        // The local user row is refreshed from the server, so the device starts with the same logo
        // the later assertions compare against.
        new UserDBManager(app).updateUser(JsonUtils.getMyself(post(myToken, "UserInfoService.getMyself", new JSONObject())).mUserInfoModel);
        int feed = feed(myToken, "我的动态", "");
        for (int i = 0; i < 4; i++) {
            post(myToken, "CommentService.comment", new JSONObject().put("feed_id", feed).put("content", "评论" + i));
        }
        // fuin equal to the signed-in uin opens the page as the user's own.
        Activity activity = Robolectric.buildActivity(MemberHomeActivity.class,
                new Intent(app, MemberHomeActivity.class).putExtra("fuin", me)).setup().get();
        TestSupport.settle();
        View home = activity.getWindow().getDecorView();

        // Tapping the name opens the input dialog; the typed nickname is sent when it is
        // confirmed.
        find(home, R.id.name_txt).performClick();
        CustomeDlg input = (CustomeDlg) ShadowDialog.getLatestDialog();
        input.comment_edit.setText("新名字");
        input.findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();
        assertEquals("新名字", text(home, R.id.name_txt));
        // The server record is read back: the rename must change nick_name and keep logo_url, and
        // the local row must keep the logo too.
        JSONObject mine = data(post(myToken, "UserInfoService.getUserInfo", new JSONObject().put("fuin", me)));
        assertEquals("新名字", mine.getString("nick_name"));
        assertEquals(logo, mine.getString("logo_url"));
        assertEquals(logo, new UserDBManager(app).getUser().logo_url);
        // Exactly one avatar-change broadcast is expected by this point.
        assertEquals(1, broadcasts(Config.ACTION_AVATAR_CHANGE));

        find(home, R.id.open_txt_view).performClick();
        TestSupport.settle();
        texts("MemberHomeActivity", home);
        List<View> rows = all(home, 123);
        // Only the four comments seeded above exist on the user's own feed.
        assertEquals(4, rows.size());
        assertEquals("4", text(home, R.id.comment_num_txt));
        // Long-pressing the last of the four rows must show a delete dialog; confirming it leaves
        // three comments on the server.
        rows.get(3).performLongClick();
        Dialog del = ShadowDialog.getLatestDialog();
        assertTrue(del.isShowing());
        del.findViewById(R.id.single_btn).performClick();
        TestSupport.settle();
        assertEquals(3, comments(feed).length());

        find(home, R.id.share_btn).performClick();
        // Picking the wx_img target records a share, and the dialog that follows shows +1.
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_img).performClick();
        TestSupport.settle();
        assertEquals("+1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.num_txt)).getText().toString());

        ListView list = (ListView) find(home, R.id.xlistview);
        // The current dialog is kept so the next assert can show that a long press on the header
        // opens no new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        // A real down/up touch pair is dispatched, so the list's own long-press handling runs
        // rather than a direct performLongClick.
        longPress(list, list.getChildAt(1)); // the page's header
        assertSame(shown, ShadowDialog.getLatestDialog());
        View row = find(home, R.id.content_txt);
        // Climb from the feed's text view to the row that is a direct child of the list, because
        // the context menu is requested for a list child.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // Requesting a context menu for that row runs the row's long-press path, which opens the
        // delete dialog confirmed next.
        row.getParent().showContextMenuForChild(row);
        ShadowDialog.getLatestDialog().findViewById(R.id.single_btn).performClick();
        TestSupport.settle();
        // After the delete, no feed text is shown and the server lists no feeds for this user.
        assertTrue(all(home, R.id.content_txt).isEmpty());
        assertEquals(0, data(post(myToken, "FeedsService.userFeedsList", new JSONObject().put("fuin", me)))
                .getJSONArray("feed_list").length());

        // A small real JPEG is written to the cache, so the album result points at a file that can
        // be decoded.
        File pic = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        find(home, R.id.avatar_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        // The album pick returns the file's Uri, and the screen then starts the clip screen, whose
        // img_path extra is echoed back as its path result.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        Intent clip = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
        shadowOf(activity).receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("path", clip.getStringExtra("img_path")));
        TestSupport.settle();
        String url = new UserDBManager(app).getUser().logo_url;
        // The new logo must be an uploaded file on the stub server and differ from the old one;
        // the URL is the failure message.
        assertTrue(url, url.contains("/files/") && !url.equals(logo));
        assertEquals(url, data(post(myToken, "UserInfoService.getUserInfo", new JSONObject().put("fuin", me))).getString("logo_url"));
    }

    /**
     * Opens the member page for fuin and waits for its requests, returning the decor view so
     * lookups cover the whole window.
     */
    private View open(int fuin) {
        Intent i = new Intent(app, MemberHomeActivity.class).putExtra("fuin", fuin);
        View root = Robolectric.buildActivity(MemberHomeActivity.class, i).setup().get().getWindow().getDecorView();
        TestSupport.settle();
        return root;
    }
}
