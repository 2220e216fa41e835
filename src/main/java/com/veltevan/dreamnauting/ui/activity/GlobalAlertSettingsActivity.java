/*
 * Shows three alert check boxes bound to the user's settings model and pushes every change to the
 * server. When follow is 1, only switch_01 is shown, checked; otherwise switch_02 and switch_03
 * are shown with the mute and shake values. Each toggle updates the shared user model, saves it
 * through mgr_user, then sends follow, mute, shake and theme together in one setting request.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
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

public class GlobalAlertSettingsActivity extends BaseActivity {

	private CheckBox switch_01, switch_02, switch_03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_global_alert_settings,
				R.string.title_global_alert_settings);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		switch_01 = (CheckBox) findViewById(R.id.switch_01);
		switch_02 = (CheckBox) findViewById(R.id.switch_02);
		switch_03 = (CheckBox) findViewById(R.id.switch_03);

		// With follow at 1 the other two boxes are hidden, so their mute and shake values are
		// loaded only in the else branch.
		if (user.mUserInfoSettingsModel.follow == 1) {
			// 打开
			switch_01.setChecked(true);
			switch_02.setVisibility(View.GONE);
			switch_03.setVisibility(View.GONE);
		} else {
			switch_02.setVisibility(View.VISIBLE);
			switch_03.setVisibility(View.VISIBLE);
			switch_01.setChecked(false);
			if (user.mUserInfoSettingsModel.mute == 1) {
				switch_02.setChecked(true);
			} else {
				switch_02.setChecked(false);
			}
			if (user.mUserInfoSettingsModel.shake == 1) {
				switch_03.setChecked(true);
			} else {
				switch_03.setChecked(false);
			}
		}

		// Listeners are attached after the initial states are set, so filling in the boxes does
		// not trigger a save or a request.
		switch_01.setOnCheckedChangeListener(mOnCheckedChangeListener);
		switch_02.setOnCheckedChangeListener(mOnCheckedChangeListener);
		switch_03.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * One listener serves all three boxes and tells them apart by object identity.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// switch_01 writes follow directly: checked gives 1 and hides the other two boxes,
			// unchecked gives 0 and shows them.
			if (buttonView == switch_01) {
				if (isChecked) {
					user.mUserInfoSettingsModel.follow = 1;
					switch_02.setVisibility(View.GONE);
					switch_03.setVisibility(View.GONE);
				} else {
					user.mUserInfoSettingsModel.follow = 0;
					switch_02.setVisibility(View.VISIBLE);
					switch_03.setVisibility(View.VISIBLE);
				}
			} else if (buttonView == switch_02) {
				// Changing mute or shake always resets follow to 0 before storing the new value.
				user.mUserInfoSettingsModel.follow = 0;
				if (isChecked) {
					user.mUserInfoSettingsModel.mute = 1;
				} else {
					user.mUserInfoSettingsModel.mute = 0;
				}
			} else if (buttonView == switch_03) {
				user.mUserInfoSettingsModel.follow = 0;
				if (isChecked) {
					user.mUserInfoSettingsModel.shake = 1;
				} else {
					user.mUserInfoSettingsModel.shake = 0;
				}
			}
			// The model is saved locally before the request is sent, so a failed request leaves
			// the local values as the user set them.
			mgr_user.updateUser(user);

			showProgressDlg();
			// theme cannot be changed on this screen; its current value is re-sent so the request
			// carries all four settings.
			setting(user.mUserInfoSettingsModel.follow,
					user.mUserInfoSettingsModel.mute,
					user.mUserInfoSettingsModel.shake,
					user.mUserInfoSettingsModel.theme);
		}
	};

	/* UserInfo设置 */
	private void setting(int follow, int mute, int shake, int theme) {
		// All four values go as JSON in data with the setting api name and sign; the reply handler
		// takes no action on retcode 0.
		MD5 md5 = new MD5();
		Map map = new HashMap<String, Object>();
		map.put("follow", follow);
		map.put("mute", mute);
		map.put("shake", shake);
		map.put("theme", theme);

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api",
				"api.UserInfoService.setting"));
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
							if (entity.retcode == 0) {

							} else if (Config.re_login_code == entity.retcode
									|| Config.token_invalid_code == entity.retcode) {
								// Re-login or token-invalid codes send the user to LoginActivity;
								// other failures show the server message when it is non-empty.
								dismissProgressDlg();
								ConfigUtil.goActivtiy(context,
										LoginActivity.class, null);

							} else {
								dismissProgressDlg();
								if (!ConfigUtil.isEmpty(entity.msg)) {
									ConfigUtil.showToastCenter(context,
											entity.msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}, params, BaseHandlerUI.UserInfoService_setting_code);
		mController.execute(mUIAsnTask);
	}

}
