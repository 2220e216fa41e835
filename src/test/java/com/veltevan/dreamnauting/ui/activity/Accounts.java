package com.veltevan.dreamnauting.ui.activity;

import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.http.HttpUtils;
import com.veltevan.dreamnauting.http.JsonUtils;
import com.veltevan.dreamnauting.http.Urls;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** Users on the server replacement, signed up through its API; the current one's token is the app's saved token. */
final class Accounts {
    private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Accounts() {
    }

    /** Signs a new user up and makes it the current one; returns its token. */
    static String signUp(String nick) throws Exception {
        ApiServer server = ApiServer.shared();
        String mobile = "138" + String.format("%08d", next.incrementAndGet());
        use(null);
        call("api.GetSmsCodeService.getRegSmsCode", new JSONObject().put("mobile", mobile));
        JSONObject reg = new JSONObject().put("mobile", mobile).put("code", server.smsCode(mobile))
                .put("pwd", "123456").put("nick_name", nick).put("gender", 1).put("school", "北大").put("e_date", "2014");
        String token = call("api.UserInfoService.register", reg).getJSONObject("data").getString("token");
        use(token);
        return token;
    }

    static void use(String token) {
        SharedPreferencesUtil.saveToken(RuntimeEnvironment.getApplication(), token);
    }

    /** Calls the server as the current user; fails unless retcode is 0. */
    static JSONObject call(String api, JSONObject data) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        params.add(new BasicNameValuePair("api", api));
        JSONObject out = new JSONObject(HttpUtils.doPost(Urls.url_pre, params));
        if (out.getInt("retcode") != 0) {
            throw new AssertionError(api + ": " + out);
        }
        return out;
    }

    /** Logs the current user in on this device as LoginActivity leaves it: the token saved and the user's row stored. */
    static UserInfoModel logIn() throws Exception {
        UserInfoModel me = JsonUtils.getMyself(call("api.UserInfoService.getMyself", new JSONObject()).toString()).mUserInfoModel;
        UserDBManager mgr = new UserDBManager(RuntimeEnvironment.getApplication());
        mgr.deleteAll();
        mgr.add(me);
        mgr.closeDB();
        return me;
    }
}
