/*
 * Exercises HttpUtils.doPost without any screen: it registers a number with the shared server
 * replacement, calls getMyself before and after saving the token, and finally posts to an address
 * with no server. Each request is two form fields built by params().
 */
package com.veltevan.dreamnauting.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.veltevan.dreamnauting.app.db.model.GetMyselfModel;
import com.veltevan.dreamnauting.utils.MD5;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /** Requests go to the server setting's address and carry the saved token; no server gives retcode -1. */
    @Test
    public void requestCarriesTheSavedToken() throws Exception {
        ApiServer server = ApiServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        String mobile = "13603000301";
        post("api.GetSmsCodeService.getRegSmsCode", new JSONObject().put("mobile", mobile));
        // The SMS code is read back from the server replacement after getRegSmsCode asked for it,
        // and the password is sent as its MD5 hex.
        String token = JsonUtils.getResult(post("api.UserInfoService.register", new JSONObject()
                .put("mobile", mobile).put("code", server.smsCode(mobile))
                .put("pwd", new MD5().getMD5ofStr("123456")).put("nick_name", "早起鸟"))).token;

        // Without a saved token the server answers getMyself with retcode 1006.
        assertEquals(1006, JsonUtils.getMyself(post("api.UserInfoService.getMyself", new JSONObject())).retcode);

        SharedPreferencesUtil.saveToken(app, token);
        GetMyselfModel me = JsonUtils.getMyself(post("api.UserInfoService.getMyself", new JSONObject()));
        assertEquals(0, me.retcode);
        assertEquals(mobile, me.mUserInfoModel.mobile);

        assertEquals(-1, JsonUtils.getResult(HttpUtils.doPost("http://127.0.0.1:1/1/rest",
                params("api.UserInfoService.getMyself", new JSONObject()))).retcode);
    }

    private static String post(String api, JSONObject data) {
        return HttpUtils.doPost(Urls.url_pre, params(api, data));
    }

    /**
     * Form fields: data holds the JSON text and api names the service method; post() sends them to
     * Urls.url_pre.
     */
    private static List<NameValuePair> params(String api, JSONObject data) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        params.add(new BasicNameValuePair("api", api));
        return params;
    }
}
