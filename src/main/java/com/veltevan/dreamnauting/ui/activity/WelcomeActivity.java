/*
 * Splash screen that waits 1.5 s, then picks the first real screen from what is stored in shared
 * preferences. With a stored token, gotoIndex shows the progress bar and logs in again using the
 * saved mobile number and password. Without one, it opens NavigateActivity or RegistActivity,
 * depending on the UseGuard flag, and finishes itself. The server's login reply is handled by an
 * anonymous Handler. On success it stores the session and calls getMyself. On failure it opens
 * LoginActivity. doUpdateInfo is overridden to open HomeActivity and close the splash.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WelcomeActivity extends BaseActivity {
    /**
     * Delay in milliseconds passed to postDelayed in begin, so startIndex runs 1500 ms after begin
     * is called.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1500; // 延迟1.5秒
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SDK初始化，第三方程序启动时，都要进行SDK初始化工作
        PushManager.getInstance().initialize(this.getApplicationContext());
        initParams(R.layout.activity_welcome, R.string.app_name);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // gotoIndex dereferences this field, so it must be assigned before the delayed startIndex
        // runs.
        loading = (ProgressBar) findViewById(R.id.loading);
    }

    @Override
    public void onPause() {
        super.onPause();
        Display display = getWindowManager().getDefaultDisplay();
        Rect outRect = new Rect();
        Window win = getWindow();
        // outRect.top is the top of the visible display frame, which is below the status bar, so
        // it is read as the status bar height.
        win.getDecorView().getWindowVisibleDisplayFrame(outRect);
        int statusBarHeight = outRect.top;
    }

    @Override
    protected void initContent(int txt_id) {
        super.initContent(txt_id);
        // The splash delay is started from here, so the 1.5 s count begins when the base class
        // initialises content.
        begin();
    }

    /**
     * Decides the next screen from stored state. A non-empty token leads to an automatic login,
     * and the splash stays open until the reply arrives. Otherwise UseGuard false opens
     * NavigateActivity and true opens RegistActivity. The splash is then finished so Back does not
     * return to it.
     */
    private void startIndex() {
        String token = SharedPreferencesUtil.getToken(context);
        if (!ConfigUtil.isEmpty(token)) {
            gotoIndex();
        } else {
            if (!SharedPreferencesUtil.getUseGuard(context)) {
                ConfigUtil.goActivtiy(context, NavigateActivity.class, null);
            } else
                ConfigUtil.goActivtiy(context, RegistActivity.class, null);

            finish();
        }
    }

    /**
     * Handles only TASK_NOTIFY_RETURN_DATA with a non-null payload. retcode 0 saves entity.token
     * and replaces the splash with HomeActivity. Any other code opens LoginActivity without
     * finishing, so the splash stays in the back stack. A bad payload, such as a failed cast, is
     * printed and the user stays on the splash.
     */
    private Handler getRongyunToken_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
                    if (msg.obj != null) {
                        try {
                            BaseModel entity = (BaseModel) msg.obj;
                            if (entity.retcode == 0) {
                                SharedPreferencesUtil.saveRYToken(context, entity.token);
                                ConfigUtil.goActivtiy(context, HomeActivity.class, null);
                                finish();
                            } else {
                                ConfigUtil.goActivtiy(context, LoginActivity.class, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    break;
            }
        }
    };

    /**
     * Request parameters are added in this order: base params, data as JSON {"token": token}, api
     * name, then sign.
     */
    private void getRongyunToken(String token) {
        MD5 md5 = new MD5();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", token);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        initBaseParams(params);
        params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));

        // The signature is the MD5 of this fixed string, so it is the same for every request built
        // here.
        String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
        String sign = md5.getMD5ofStr(prestr);

        params.add(new BasicNameValuePair("api",
                "api.RongyunService.token"));
        params.add(new BasicNameValuePair("sign", sign));

        // The reply goes to getRongyunToken_handler, tagged with RongyunService_token_code.
        UIAsnTask mUIAsnTask = new UIAsnTask(getRongyunToken_handler, params,
                BaseHandlerUI.RongyunService_token_code);
        mController.execute(mUIAsnTask);
    }

    private void begin() {
        // 延迟后进入启动流程
        new Handler().postDelayed(new Runnable() {
            public void run() {

                startIndex();
            }

        }, SPLASH_DISPLAY_LENGHT);
    }

    private void gotoIndex() {
        loading.setVisibility(View.VISIBLE);
        String account = SharedPreferencesUtil.getLoginMobile(context);
        String pwd = SharedPreferencesUtil.getLoginPwd(context);
        login(account, pwd);
    }

    @Override
    protected void doUpdateInfo() {
        super.doUpdateInfo();
        ConfigUtil.goActivtiy(context, HomeActivity.class, null);
        finish();
    }


    /**
     * account and pwd are final because the anonymous reply Handler captures them for loginFinish.
     */
    private void login(final String account, final String pwd) {
        MD5 md5 = new MD5();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", account);
        // Only the MD5 of the password is sent, while loginFinish receives the raw pwd from
        // preferences.
        map.put("pwd", md5.getMD5ofStr(pwd));

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        initBaseParams(params);
        params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));

        String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";

        String sign = md5.getMD5ofStr(prestr);
        params.add(new BasicNameValuePair("api",
                "api.UserInfoService.login"));
        params.add(new BasicNameValuePair("sign", sign));

        UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
                        if (msg.obj != null) {
                            try {
                                BaseModel entity = (BaseModel) msg.obj;
                                if (entity.retcode == 0) {
                                    // Success stores account, password and the new token, then
                                    // getMyself continues the startup.
                                    LoginActivity.loginFinish(context, account, pwd, entity.token);
                                    getMyself();
                                } else {
                                    // re_login_code opens the login screen silently. Any other
                                    // error shows entity.msg, when non-empty, as a centred toast
                                    // first. The splash is not finished in either case.
                                    if (Config.re_login_code == entity.retcode) {
                                        ConfigUtil.goActivtiyForResult(
                                                context, LoginActivity.class,
                                                null);
                                    } else {
                                        if (!ConfigUtil.isEmpty(entity.msg))
                                            ConfigUtil.showToastCenter(context,
                                                    entity.msg);
                                        ConfigUtil.goActivtiyForResult(context,
                                                LoginActivity.class, null);
                                    }
                                }
                            } catch (Exception e) {
                                // On a bad payload the progress bar stays visible and no screen
                                // change happens.
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, params, BaseHandlerUI.UserInfoService_login_code);
        mController.execute(mUIAsnTask);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
