/*
 * Checks the start with a saved login. A user is registered straight through HttpUtils, so no
 * token is saved by it, with the MD5 of 123456 as password. The login mobile, the plain password
 * and a token are then saved. WelcomeActivity's splash has to log in with them, store the user
 * from getMyself and open HomeActivity. The test passes only if the splash hashes the saved
 * password the same way registration did.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.http.HttpUtils;
import com.veltevan.dreamnauting.http.Urls;
import com.veltevan.dreamnauting.utils.MD5;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GetMyselfTest {

    /** A start with a saved login: the splash logs in, getMyself stores the user, doUpdateInfo opens Home. */
    @Test
    public void getMyselfStoresTheUserThenUpdates() throws Exception {
        ApiServer server = ApiServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        String mobile = "13603000302";
        // post() answers the raw reply and does not check retcode, so a failed registration
        // surfaces only in the later assertions.
        post("api.GetSmsCodeService.getRegSmsCode", new JSONObject().put("mobile", mobile));
        post("api.UserInfoService.register", new JSONObject().put("mobile", mobile)
                .put("code", server.smsCode(mobile)).put("pwd", new MD5().getMD5ofStr("123456"))
                .put("nick_name", "早起鸟"));
        SharedPreferencesUtil.saveLoginMobile(app, mobile);
        SharedPreferencesUtil.saveLoginPwd(app, "123456");
        SharedPreferencesUtil.saveToken(app, "saved");

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Two seconds of looper time passes the splash delay before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent[] next = new Intent[1];
        // Polls until a started activity is recorded; the one-element array lets the lambda store
        // that intent, since a lambda can only assign through an effectively final reference.
        TestSupport.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // The stored user's mobile and nickname show that getMyself's reply was written to the
        // local table before Home opened.
        UserInfoModel user = new UserDBManager(app).getUser();
        assertEquals(mobile, user.mobile);
        assertEquals("早起鸟", user.nick_name);
    }

    private static String post(String api, JSONObject data) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        params.add(new BasicNameValuePair("api", api));
        return HttpUtils.doPost(Urls.url_pre, params);
    }
}
