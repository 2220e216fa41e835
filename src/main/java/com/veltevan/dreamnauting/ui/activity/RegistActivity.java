/*
 * Runs the first registration step, where the user enters a phone number, asks for an SMS code,
 * and submits number, code and password. onClick checks the inputs with ConfigUtil and starts one
 * of two requests. Each request is built from initBaseParams plus a JSON data field, an api name
 * and a sign, and mController runs it. When a code is sent, getRegSmsCode_handler starts a
 * TimeCount that locks the code button for 60 seconds. checkSmsCode's handler opens
 * CompleteInfoActivity with the three values once the server reports status 1, and the progress
 * dialog shown before each request is dismissed in these handlers.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.ChecknicknameModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.http.Urls;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册第一步：手机号、短信验证码和密码，验证通过后去完善资料
 */
public class RegistActivity extends BaseActivity {

    private Button get_code_btn;
    private EditText phone_edit, code_edit, pwd_edit;
    /**
     * Countdown length in milliseconds (60 000); with TimeCount's 1 000 ms tick the button counts
     * down in whole seconds.
     */
    private static final int time = 60 * 1000;
    /**
     * Created anew on each successful code request; the handler disables the button before
     * starting it, and a disabled button gets no clicks, so two countdowns do not overlap.
     */
    private TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams(R.layout.activity_regist, R.string.title_regist);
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
    public void onClick(View v) {
        super.onClick(v);
        // Read before the switch so the code request and the submit path both check the same
        // trimmed number; the login link ignores it.
        String id_num = phone_edit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.login_txt:
                ConfigUtil.goActivtiy(context, LoginActivity.class, null);
                break;
            case R.id.get_code_btn:
                // isMobileNO needs 11 digits, a 1 and then a digit from 3 to 9, so 13812345678
                // passes and 12812345678 fails.
                if (ConfigUtil.isMobileNO(id_num)) {
                    showProgressDlg();
                    getRegSmsCode(id_num);
                } else {
                    ConfigUtil.showToastCenter(context,
                            getString(R.string.dlg_err_phonenumber));
                }
                break;
            case R.id.sub_btn:
                String pwd = pwd_edit.getText().toString().trim();
                String code = code_edit.getText().toString().trim();
                // Checks run in the order phone, code, password, and each failure shows one toast
                // and returns, so only the first problem is reported and no request is sent.
                if (!ConfigUtil.isMobileNO(id_num)) {
                    ConfigUtil.showToastCenter(context,
                            getString(R.string.dlg_err_phonenumber));
                    return;
                }
                // ConfigUtil.isEmpty also counts the text null as empty.
                if (ConfigUtil.isEmpty(code)) {
                    ConfigUtil.showToastCenter(context,
                            getString(R.string.dlg_input_verycode));
                    return;
                }
                if (ConfigUtil.isEmpty(pwd)) {
                    ConfigUtil.showToastCenter(context,
                            getString(R.string.dlg_set_login_pwd));
                    return;
                }
                // checkSmsCode's handler dismisses this dialog for every message it receives.
                showProgressDlg();
                checkSmsCode(id_num, code, pwd);
                break;
            default:
                break;
        }
    }

    /* 获取注册短信验证码 */
    private void getRegSmsCode(String mobile) {
        // Only the mobile number goes into the JSON data field; initBaseParams fills the shared
        // fields into params before data, api and sign are appended.
        Map map = new HashMap<String, Object>();
        map.put("mobile", mobile);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        initBaseParams(params);
        params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
        MD5 md5 = new MD5();

        String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
        String sign = md5.getMD5ofStr(prestr);
        params.add(new BasicNameValuePair("api",
                Urls.api_GetSmsCodeService_getRegSmsCode));
        params.add(new BasicNameValuePair("sign", sign));
        UIAsnTask mUIAsnTask = new UIAsnTask(getRegSmsCode_handler, params,
                BaseHandlerUI.GetSmsCodeService_getRegSmsCode_code);
        mController.execute(mUIAsnTask);
    }

    /**
     * Reacts only to TASK_NOTIFY_RETURN_DATA, which is also the only message that dismisses the
     * dialog here.
     */
    private Handler getRegSmsCode_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA: // 执行结束
                    dismissProgressDlg();
                    if (msg.obj != null) {
                        BaseModel entity = (BaseModel) msg.obj;
                        // retcode 0 means the code was sent, so the button is disabled and the
                        // countdown starts; any other retcode shows the server's msg, or nothing
                        // when msg is empty.
                        if (entity.retcode == 0) {
                            get_code_btn.setEnabled(false);
                            mTimeCount = new TimeCount(time, 1000);
                            mTimeCount.start();
                            ConfigUtil.showToastCenter(context, getString(R.string.dlg_send_success));
                        } else if (!ConfigUtil.isEmpty(entity.msg)) {
                            ConfigUtil.showToastCenter(context, entity.msg);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sets the get-code button's text during the wait and re-enables it when time runs out; as an
     * inner class it reaches get_code_btn directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_code_btn.setText("获取验证码");
            get_code_btn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds; 45 800 ms left gives "45秒后重发".
            get_code_btn.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    /* 验证短信验证码，通过后去完善资料 */
    private void checkSmsCode(final String mobile, final String code, final String pwd) {
        // Sends mobile, code and type; type is put in as the number 1, so the JSON holds "type":1
        // and not a string.
        Map map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("type", 1);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        initBaseParams(params);
        params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
        MD5 md5 = new MD5();

        String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
        String sign = md5.getMD5ofStr(prestr);
        params.add(new BasicNameValuePair("api",
                Urls.api_GetSmsCodeService_checkSmsCode));
        params.add(new BasicNameValuePair("sign", sign));
        // Anonymous handler that dismisses the dialog on every message, then acts only when data
        // came back.
        UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDlg();
                if (msg.what == BaseHandlerUI.TASK_NOTIFY_RETURN_DATA && msg.obj != null) {
                    ChecknicknameModel entity = (ChecknicknameModel) msg.obj;
                    // There are three outcomes. retcode 0 with status 1 passes number, code and
                    // password on to CompleteInfoActivity under the keys id_num, code and pwd.
                    // retcode 0 with any other status means a wrong code. A non-zero retcode shows
                    // the server message when there is one.
                    if (entity.retcode == 0 && entity.status == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id_num", mobile);
                        bundle.putString("code", code);
                        bundle.putString("pwd", pwd);
                        ConfigUtil.goActivtiy(context, CompleteInfoActivity.class, bundle);
                    } else if (entity.retcode == 0) {
                        ConfigUtil.showToastCenter(context, "验证码错误");
                    } else if (!ConfigUtil.isEmpty(entity.msg)) {
                        ConfigUtil.showToastCenter(context, entity.msg);
                    }
                }
            }
        }, params, BaseHandlerUI.GetSmsCodeService_checkSmsCode_code);
        mController.execute(mUIAsnTask);
    }
}
