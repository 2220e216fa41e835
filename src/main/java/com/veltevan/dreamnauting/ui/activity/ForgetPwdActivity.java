/*
 * Resets a forgotten password in three server round trips driven by two buttons. The get-code
 * button checks the phone number and requests an SMS code. On success it disables itself while a
 * 60-second TimeCount rewrites its label each second and re-enables it at the end. The submit
 * button checks that password and code are non-empty, then asks the server to verify the code;
 * only a reply with status 1 chains into forgetPwd, which sends the hashed password and opens
 * LoginActivity on success. The fields id_num and pwd carry the phone number and password across
 * these asynchronous steps, and onDestroy cancels the timer.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.ChecknicknameModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgetPwdActivity extends BaseActivity {

    private Button get_code_btn;
    private EditText phone_edit, code_edit, pwd_edit;
    /**
     * Phone number captured on the last get-code click; submit reuses it instead of re-reading
     * phone_edit, and it is still null if get-code was never pressed in this instance.
     */
    String id_num;
    /**
     * Countdown length in milliseconds: 60 * 1000 = 60000, so the resend button stays disabled for
     * one minute after a successful send.
     */
    private static final int time = 60 * 1000;
    private TimeCount mTimeCount;
    /**
     * Password read at submit time, kept in a field because forgetPwd is called later from the
     * checkSmsCode reply handler, not from onClick.
     */
    String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams(R.layout.activity_forgetpwd,
                R.string.title_forgetpwd);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        findViewById(R.id.login_txt).setOnClickListener(this);
        get_code_btn = (Button) findViewById(R.id.get_code_btn);
        get_code_btn.setOnClickListener(this);
        findViewById(R.id.sub_btn).setOnClickListener(this);

        phone_edit = (EditText) findViewById(R.id.phone_edit);
        code_edit = (EditText) findViewById(R.id.code_edit);
        pwd_edit = (EditText) findViewById(R.id.pwd_edit);
    }

    @Override
    protected void initContent(int txt_id) {
        super.initContent(txt_id);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.login_txt:
                ConfigUtil.goActivtiy(context, LoginActivity.class, null);
                break;
            case R.id.get_code_btn:
                // Stored in id_num so the later checkSmsCode call uses the same number that was
                // sent the code.
                id_num = phone_edit.getText().toString().trim();
                if (ConfigUtil.isMobileNO(id_num)) {
                    showProgressDlg();
                    getPwdSmsCode(id_num);
                } else {
                    ConfigUtil.showToastCenter(context,
                            getString(R.string.dlg_err_phonenumber));
                }

                break;
            case R.id.sub_btn:
                pwd = pwd_edit.getText().toString().trim();
                String code = code_edit.getText().toString().trim();
                // The password is checked before the code, so with both empty only the
                // set-password toast appears.
                if (ConfigUtil.isEmpty(pwd)) {
                    ConfigUtil.showToastCenter(context,
                            getString(R.string.dlg_set_login_pwd));
                    return;
                }
                if (ConfigUtil.isEmpty(code)) {
                    ConfigUtil.showToastCenter(context,
                            getString(R.string.dlg_input_verycode));
                    return;
                }
                showProgressDlg();
                // Verification step only; the actual reset request is sent from this call's reply
                // handler once the server confirms the code.
                checkSmsCode(id_num, code, 2);
                break;
            default:
                break;
        }

    }

    /* 获取短信验证码 */
    private void getPwdSmsCode(String mobile) {
        // The phone number goes as JSON in the data parameter after the common base parameters,
        // followed by the api name and sign; the reply is delivered to getPwdSmsCode_handler.
        Map map = new HashMap<String, Object>();
        map.put("mobile", mobile);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        initBaseParams(params);
        params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
        MD5 md5 = new MD5();

        String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
        String sign = md5.getMD5ofStr(prestr);
        params.add(new BasicNameValuePair("api",
                "api.GetSmsCodeService.getPwdSmsCode"));
        params.add(new BasicNameValuePair("sign", sign));
        UIAsnTask mUIAsnTask = new UIAsnTask(getPwdSmsCode_handler, params,
                20003);
        mController.execute(mUIAsnTask);
    }

    /**
     * Reacts only to TASK_NOTIFY_RETURN_DATA, so the progress dialog opened in onClick is
     * dismissed only for that message.
     */
    private Handler getPwdSmsCode_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA: // 执行结束

                    dismissProgressDlg();
                    // A null payload is ignored; a payload of another type throws
                    // ClassCastException, which the catch below only prints.
                    if (msg.obj != null) {
                        try {
                            BaseModel entity = (BaseModel) msg.obj;
                            // retcode 0 means the code was sent; the button is disabled before the
                            // timer starts so it cannot be tapped again during the countdown.
                            if (entity.retcode == 0) {
                                get_code_btn.setEnabled(false);
                                // 构造CountDownTimer对象
                                mTimeCount = new TimeCount(time, 1000);
                                mTimeCount.start();
                                ConfigUtil.showToastCenter(context, getString(R.string.dlg_send_success));
                            } else if (Config.re_login_code == entity.retcode) {
                                ConfigUtil.goActivtiy(context,
                                        LoginActivity.class, null);
                            } else {
                                if (entity.msg != null) {
                                    ConfigUtil.showToastCenter(context, entity.msg);
                                }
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
     * Countdown for the resend button, created anew on each successful send with a 1000 ms
     * interval; it writes to get_code_btn directly, which is why onDestroy cancels it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            get_code_btn.setText("获取验证码");
            get_code_btn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // With 1000 ms ticks the remaining time drops by about a second per call, e.g. 59000
            // then 58000, each turned into a label by showTime.
            get_code_btn.setText(showTime(millisUntilFinished));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimeCount stays null until the first successful send; cancelling stops further onTick
        // and onFinish calls after destruction.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * Formats the remaining time as whole seconds plus a resend suffix; integer division
     * truncates, so 45500 ms gives 45 and 999 ms gives 0.
     */
    private String showTime(long millisUntilFinished) {
        String time = Long.toString(millisUntilFinished / 1000) + "秒后重发";
        return time;
    }

    /* 验证短信验证码并重置密码 */
    private void checkSmsCode(final String mobile, final String code, final int type) {
        // Sends mobile, code and type as JSON to the checkSmsCode service; the only caller passes
        // type 2. The parameters are final so the anonymous reply handler can pass mobile and code
        // on to forgetPwd.
        Map map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("type", type);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        initBaseParams(params);
        params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
        MD5 md5 = new MD5();

        String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
        String sign = md5.getMD5ofStr(prestr);
        params.add(new BasicNameValuePair("api",
                "api.GetSmsCodeService.checkSmsCode"));
        params.add(new BasicNameValuePair("sign", sign));
        UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismissed for every message before the switch, so a confirmed code has to reopen
                // the dialog for the follow-up request.
                dismissProgressDlg();
                switch (msg.what) {
                    case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA: // 执行结束

                        if (msg.obj != null) {
                            try {
                                ChecknicknameModel entity = (ChecknicknameModel) msg.obj;
                                if (entity.retcode == 0) {
                                    // Status 1 is the only outcome that continues; any other
                                    // status with retcode 0 shows a wrong-code toast.
                                    if (entity.status == 1) {
                                        /* 修改密码 */
                                        showProgressDlg();
                                        // Uses the pwd field read in onClick together with the
                                        // mobile and code held by this handler.
                                        forgetPwd(mobile, code, pwd);
                                    } else {
                                        ConfigUtil.showToastCenter(context,
                                                "验证码错误");
                                    }
                                } else if (Config.re_login_code == entity.retcode || Config.token_invalid_code == entity.retcode) {
                                    dismissProgressDlg();
                                    ConfigUtil.goActivtiy(context,
                                            LoginActivity.class, null);

                                } else {
                                    dismissProgressDlg();
                                    if (!ConfigUtil.isEmpty(entity.msg)) {
                                        ConfigUtil.showToastCenter(context, entity.msg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }, params, BaseHandlerUI.GetSmsCodeService_checkSmsCode_code);
        mController.execute(mUIAsnTask);
    }

    /* 修改密码 */
    private void forgetPwd(String mobile, String code, String pwd) {
        // The password is replaced by its MD5 digest before it goes into the JSON data, and the
        // verified code is sent again with the phone number.
        MD5 md5 = new MD5();
        Map map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("pwd", md5.getMD5ofStr(pwd));

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        initBaseParams(params);
        params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
        String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
        String sign = md5.getMD5ofStr(prestr);
        params.add(new BasicNameValuePair("api",
                "api.UserInfoService.forgetPwd"));
        params.add(new BasicNameValuePair("sign", sign));

        UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDlg();
                switch (msg.what) {
                    case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA: // 执行结束

                        if (msg.obj != null) {
                            try {
                                BaseModel entity = (BaseModel) msg.obj;
                                // On success the user is taken to LoginActivity to sign in with
                                // the new password; the re-login and token-invalid codes lead
                                // there too.
                                if (entity.retcode == 0) {
                                    ConfigUtil.goActivtiy(context, LoginActivity.class, null);
                                } else if (Config.re_login_code == entity.retcode || Config.token_invalid_code == entity.retcode) {
                                    dismissProgressDlg();
                                    ConfigUtil.goActivtiy(context,
                                            LoginActivity.class, null);

                                } else {
                                    dismissProgressDlg();
                                    if (!ConfigUtil.isEmpty(entity.msg)) {
                                        ConfigUtil.showToastCenter(context, entity.msg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }, params, BaseHandlerUI.UserInfoService_forgetPwd_code);
        mController.execute(mUIAsnTask);
    }
}
