package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.FeedDBManager;
import com.veltevan.dreamnauting.app.db.ReplyDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.http.HttpUtils;
import com.veltevan.dreamnauting.http.JsonUtils;
import com.veltevan.dreamnauting.http.Urls;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MemberHomeTest {

    private static int next = (int) (System.nanoTime() % 10000000);
    private final Application app = RuntimeEnvironment.getApplication();
    private String myToken;
    private int me;

    @Before
    public void signIn() throws Exception {
        ApiServer.shared();
        String[] t = register("我");
        myToken = t[1];
        me = Integer.parseInt(t[0]);
        SharedPreferencesUtil.saveToken(app, myToken);
        new UserDBManager(app).add(JsonUtils.getMyself(post(myToken, "UserInfoService.getMyself", new JSONObject())).mUserInfoModel);
    }

    /** Another member's page: header, feed, like, a reply then a comment (the feed DB stays open), report. */
    @Test
    public void memberPage() throws Exception {
        String[] b = register("小明");
        int uin = Integer.parseInt(b[0]);
        int feed = feed(b[1], "早起第一天");
        post(b[1], "CommentService.comment", new JSONObject().put("feed_id", feed).put("content", "早"));
        MemberHomeActivity home = open(uin);
        assertEquals("小明", text(home, R.id.name_txt));
        assertEquals("早起第一天", text(home, R.id.content_txt));

        find(home, R.id.fav_num_txt).performClick();
        TestSupport.settle();
        assertEquals("1", text(home, R.id.fav_num_txt));

        find(home, 123).performClick();
        say("回复", "早上好");
        find(home, R.id.comment_num_txt).performClick();
        say("", "加油");
        dump(home);
        JSONObject reply = comment(feed, 1);
        assertEquals(uin, reply.getInt("reply_uin"));
        assertEquals(2, new ReplyDBManager(app).queryByFeedId(feed, me, me, 0).size());
        assertNotNull(new ChatDBManager(app).queryChatByUin(uin, me));
        assertNotNull(new FeedDBManager(app).queryFeedByUin(feed, me));
        assertEquals(2, broadcasts(Config.NOTICE_TRACE_MSG_RECEIVE));

        find(home, R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_txt_01).performClick();
        TestSupport.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.single_btn));
    }

    /** Types into the open comment dialog, checks its "reply to" line, and sends. */
    private void say(String replyLine, String words) {
        CustomeDlg dlg = (CustomeDlg) ShadowDialog.getLatestDialog();
        TextView line = (TextView) dlg.findViewById(R.id.reply_txt);
        assertTrue(line.getText().toString().startsWith(replyLine));
        dlg.comment_edit.setText(words);
        dlg.findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();
    }

    /** One's own page: rename (nick_name sent, avatar kept), expand and delete an own comment, delete the feed, new avatar. */
    @Test
    public void ownPage() throws Exception {
        String logo = ApiServer.shared().apiUrl().replace("1/rest", "files/old.jpg");
        post(myToken, "UserInfoService.modify", new JSONObject().put("logo_url", logo));
        new UserDBManager(app).updateUser(JsonUtils.getMyself(post(myToken, "UserInfoService.getMyself", new JSONObject())).mUserInfoModel);
        int feed = feed(myToken, "我的动态");
        for (int i = 0; i < 4; i++) {
            post(myToken, "CommentService.comment", new JSONObject().put("feed_id", feed).put("content", "评论" + i));
        }
        MemberHomeActivity home = open(me);

        find(home, R.id.name_txt).performClick();
        CustomeDlg input = (CustomeDlg) ShadowDialog.getLatestDialog();
        input.comment_edit.setText("新名字");
        input.findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();
        assertEquals("新名字", text(home, R.id.name_txt));
        JSONObject mine = new JSONObject(post(myToken, "UserInfoService.getUserInfo", new JSONObject().put("fuin", me))).getJSONObject("data");
        assertEquals("新名字", mine.getString("nick_name"));
        assertEquals(logo, mine.getString("logo_url"));
        assertEquals(logo, new UserDBManager(app).getUser().logo_url);
        assertEquals(1, broadcasts(Config.ACTION_AVATAR_CHANGE));

        find(home, R.id.open_txt_view).performClick();
        TestSupport.settle();
        dump(home);
        List<View> rows = all(home.getWindow().getDecorView(), 123, new ArrayList<View>());
        assertEquals(4, rows.size());
        assertEquals("4", text(home, R.id.comment_num_txt));
        rows.get(3).performLongClick();
        Dialog del = ShadowDialog.getLatestDialog();
        assertTrue(del.isShowing());
        del.findViewById(R.id.single_btn).performClick();
        TestSupport.settle();
        assertEquals(3, comments(feed).length());

        find(home, R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_img).performClick();
        TestSupport.settle();
        assertEquals("+1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.num_txt)).getText().toString());

        View row = find(home, R.id.content_txt);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.getParent().showContextMenuForChild(row);
        ShadowDialog.getLatestDialog().findViewById(R.id.single_btn).performClick();
        TestSupport.settle();
        assertNull(find(home.getWindow().getDecorView(), R.id.content_txt));
        assertEquals(0, new JSONObject(post(myToken, "FeedsService.userFeedsList", new JSONObject().put("fuin", me)))
                .getJSONObject("data").getJSONArray("feed_list").length());

        File pic = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        find(home, R.id.avatar_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        Intent album = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        Intent clip = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
        shadowOf(home).receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("path", clip.getStringExtra("img_path")));
        TestSupport.settle();
        String url = new UserDBManager(app).getUser().logo_url;
        System.out.println("AVATAR " + url);
        assertTrue(url.contains("/files/") && !url.equals(logo));
    }

    private MemberHomeActivity open(int fuin) {
        Intent i = new Intent(app, MemberHomeActivity.class).putExtra("fuin", fuin);
        MemberHomeActivity a = Robolectric.buildActivity(MemberHomeActivity.class, i).setup().get();
        TestSupport.settle();
        return a;
    }

    // ---- server seeding ----

    /** Registers a member; returns {uin, token}. */
    private String[] register(String nick) throws Exception {
        String mobile = "138" + String.format("%08d", next++ % 100000000);
        post(null, "GetSmsCodeService.getRegSmsCode", new JSONObject().put("mobile", mobile));
        String token = new JSONObject(post(null, "UserInfoService.register", new JSONObject().put("mobile", mobile)
                .put("code", ApiServer.shared().smsCode(mobile)).put("pwd", "x").put("nick_name", nick)))
                .getJSONObject("data").getString("token");
        int uin = new JSONObject(post(token, "UserInfoService.getMyself", new JSONObject()))
                .getJSONObject("data").getJSONObject("user_infos").getInt("uin");
        return new String[] {String.valueOf(uin), token};
    }

    /** Publishes an event and a feed on it as the given member; returns the feed id. */
    private int feed(String token, String content) throws Exception {
        int event = new JSONObject(post(token, "EventService.publish", new JSONObject().put("title", "早起")
                .put("content", "六点起床").put("time", "6:00").put("contact", "x"))).getJSONObject("data").getInt("event_id");
        return new JSONObject(post(token, "FeedsService.publish", new JSONObject().put("event_id", event)
                .put("content", content))).getJSONObject("data").getInt("feed_id");
    }

    private String post(String token, String api, JSONObject data) {
        SharedPreferencesUtil.saveToken(app, token);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        params.add(new BasicNameValuePair("api", "api." + api));
        String out = HttpUtils.doPost(Urls.url_pre, params);
        SharedPreferencesUtil.saveToken(app, myToken);
        return out;
    }

    private JSONArray comments(int feed) throws Exception {
        return new JSONObject(post(myToken, "CommentService.commentList", new JSONObject().put("feed_id", feed)
                .put("offset", 100))).getJSONObject("data").getJSONArray("items");
    }

    private JSONObject comment(int feed, int i) throws Exception {
        return comments(feed).getJSONObject(i);
    }

    private int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    // ---- views ----

    private static View find(Activity a, int id) {
        View v = find(a.getWindow().getDecorView(), id);
        assertNotNull("no view " + id, v);
        return v;
    }

    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static List<View> all(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    private static void dump(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
