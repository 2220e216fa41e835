package com.veltevan.dreamnauting;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.http.HttpUtils;
import com.veltevan.dreamnauting.http.JsonUtils;
import com.veltevan.dreamnauting.http.Urls;
import com.veltevan.dreamnauting.utils.MD5;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** Test data through the server replacement (a signed-in member, events, feeds), and list rows by their text. */
public final class EventsData {
    private EventsData() {
    }

    /** POSTs one api call with the saved token; answers the reply's data. */
    public static JSONObject post(String api, JSONObject data) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        params.add(new BasicNameValuePair("api", api));
        JSONObject reply = new JSONObject(HttpUtils.doPost(Urls.url_pre, params));
        if (reply.getInt("retcode") != 0) {
            throw new AssertionError(api + ": " + reply);
        }
        return reply.optJSONObject("data") == null ? new JSONObject() : reply.getJSONObject("data");
    }

    /** Registers a member, saves its token and stores it as the app's user (as getMyself does). */
    public static int signIn(String nick) throws Exception {
        ApiServer server = ApiServer.shared();
        Context app = RuntimeEnvironment.getApplication();
        String mobile = String.format("139%08d", System.nanoTime() / 1000 % 100000000L);
        post("api.GetSmsCodeService.getRegSmsCode", new JSONObject().put("mobile", mobile));
        JSONObject data = post("api.UserInfoService.register", new JSONObject().put("mobile", mobile)
                .put("code", server.smsCode(mobile)).put("pwd", new MD5().getMD5ofStr("123456")).put("nick_name", nick));
        SharedPreferencesUtil.saveToken(app, data.getString("token"));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", "{}"));
        params.add(new BasicNameValuePair("api", "api.UserInfoService.getMyself"));
        UserDBManager users = new UserDBManager(app);
        users.deleteAll();
        users.add(JsonUtils.getMyself(HttpUtils.doPost(Urls.url_pre, params)).mUserInfoModel);
        int uin = users.getUser().uin;
        users.closeDB();
        return uin;
    }

    public static int event(String title) throws Exception {
        return post("api.EventService.publish", new JSONObject().put("title", title).put("time", "每天07:30")
                .put("content", title + "的内容").put("contact", "qq 123")).getInt("event_id");
    }

    public static int feed(int eventId, String content) throws Exception {
        return post("api.FeedsService.publish", new JSONObject().put("event_id", eventId).put("content", content))
                .getInt("feed_id");
    }

    /** The row (built through the list's adapter, as the list would) whose text view textId reads text, or null. */
    public static View row(ListView list, int textId, String text) {
        int p = position(list, textId, text);
        return p < 0 ? null : list.getAdapter().getView(p, null, list);
    }

    /** The position (header included) of that row, or -1. */
    public static int position(ListView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return i;
            }
        }
        return -1;
    }
}
