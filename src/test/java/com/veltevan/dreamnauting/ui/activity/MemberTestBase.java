package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in, seeding through the server replacement's API, and view lookups for the member and trace tests. */
public abstract class MemberTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected String myToken;
    protected int me;

    /** Signs "我" up and logs it in on this device. */
    @Before
    public void signIn() throws Exception {
        myToken = Accounts.signUp("我");
        me = Accounts.logIn().uin;
    }

    /** Signs a member up; returns {uin, token}. */
    protected String[] register(String nick) throws Exception {
        String token = Accounts.signUp(nick);
        Accounts.use(myToken);
        return new String[] {String.valueOf(data(post(token, "UserInfoService.getMyself", new JSONObject()))
                .getJSONObject("user_infos").getInt("uin")), token};
    }

    /** Publishes an event and a feed on it as the given member; returns the feed id. */
    protected int feed(String token, String content, String url) throws Exception {
        int event = data(post(token, "EventService.publish", new JSONObject().put("title", "早起")
                .put("content", "六点起床").put("time", "6:00").put("contact", "x"))).getInt("event_id");
        return data(post(token, "FeedsService.publish", new JSONObject().put("event_id", event)
                .put("content", content).put("url", url))).getInt("feed_id");
    }

    /** Calls the server as the member with this token. */
    protected String post(String token, String api, JSONObject data) throws Exception {
        Accounts.use(token);
        try {
            return Accounts.call("api." + api, data).toString();
        } finally {
            Accounts.use(myToken);
        }
    }

    protected static JSONObject data(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("data");
    }

    protected JSONArray comments(int feed) throws Exception {
        return data(post(myToken, "CommentService.commentList", new JSONObject().put("feed_id", feed)
                .put("offset", 100))).getJSONArray("items");
    }

    protected int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Types into the open comment dialog, checks its "reply to" line, and sends. */
    protected static void say(String replyLine, String words) {
        CustomeDlg dlg = (CustomeDlg) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dlg.findViewById(R.id.reply_txt)).getText().toString().startsWith(replyLine));
        dlg.comment_edit.setText(words);
        dlg.findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();
    }

    /** Holds a finger on the middle of a list row past the long-press time, then lifts it. */
    protected static void longPress(ListView list, View row) {
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown views with this id under root, in layout order. */
    protected static List<View> all(View root, int id) {
        List<View> out = new ArrayList<View>();
        if (root.isShown() && root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    protected static View find(View root, int id) {
        List<View> l = all(root, id);
        assertNotNull("no view " + id, l.isEmpty() ? null : l);
        return l.get(0);
    }

    protected static String text(View root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /** Prints the texts shown under root, for a run by hand. */
    protected static List<String> texts(String name, View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        System.out.println("== " + name + ": " + out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
