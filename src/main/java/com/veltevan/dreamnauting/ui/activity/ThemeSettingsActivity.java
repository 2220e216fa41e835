/*
 * Shows four theme choices, marks the current one, and sends a new choice to the server. The radio
 * group's change callback does four things in order: it shows a progress dialog, calls setting()
 * with the user's current follow, mute and shake values plus the chosen theme, writes that theme
 * into user.mUserInfoSettingsModel, and saves the user through mgr_user. When the server reply
 * arrives, the handler recolours the title bar from the model's theme and broadcasts
 * Config.NOTICE_THEME_CHANGE.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class ThemeSettingsActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Found in initWidget; initContent registers this activity as its change listener.
	 */
	private RadioGroup radio_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_theme_settings,
				R.string.title_theme_settings);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		RadioButton radio_01 = (RadioButton) findViewById(R.id.radio_01);
		RadioButton radio_02 = (RadioButton) findViewById(R.id.radio_02);
		RadioButton radio_03 = (RadioButton) findViewById(R.id.radio_03);
		RadioButton radio_04 = (RadioButton) findViewById(R.id.radio_04);
		// The button is checked before the listener is attached, so this initial selection does
		// not send a request. A theme value that matches none of the four constants leaves every
		// button unchecked.
		if (user.mUserInfoSettingsModel.theme == Config.ORANGE) {
			radio_01.setChecked(true);
		} else if (user.mUserInfoSettingsModel.theme == Config.FEN) {
			radio_02.setChecked(true);
		} else if (user.mUserInfoSettingsModel.theme == Config.QING) {
			radio_03.setChecked(true);
		} else if (user.mUserInfoSettingsModel.theme == Config.BLACK) {
			radio_04.setChecked(true);
		}
		// Registered last so that only later user taps reach onCheckedChanged.
		radio_group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	// 设置
	private void setting(int follow, int mute, int shake, int theme) {
		// Sends all four settings together, so the caller passes the current follow, mute and
		// shake values to keep them unchanged. The request is built from the base parameters, a
		// JSON "data" object, the api name and a sign. It runs through mController under
		// UserInfoService_setting_code.
		MD5 md5 = new MD5();
		Map<String, Integer> map = new HashMap<String, Integer>();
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
		// The handler runs on the main thread after onCheckedChanged has returned, so the model
		// already holds the new theme when this code reads it.
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Closes the progress dialog opened in onCheckedChanged, whatever kind of message
				// arrives.
				dismissProgressDlg();
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if (entity.retcode == 0) {
								try {
									View title_bar = findViewById(R.id.title_bar_bg);
									// The model's theme minus one picks the entry in
									// Config.THEME_COLOR, so each theme constant must be one more
									// than its colour's position. For example, a theme of 2 reads
									// THEME_COLOR[1]. Errors here, such as a missing title bar or
									// an index out of range, are caught and ignored.
									title_bar
											.setBackgroundColor(getResources()
													.getColor(
															Config.THEME_COLOR[user.mUserInfoSettingsModel.theme - 1]));
									// Other components listening for this action can update their
									// own colours.
									Intent warn_intent = new Intent()
											.setAction(Config.NOTICE_THEME_CHANGE);
									context.sendBroadcast(warn_intent);
								} catch (Exception e) {
								}
							} else if (Config.re_login_code == entity.retcode
									|| Config.token_invalid_code == entity.retcode) {
								// Both the re-login code and the invalid-token code send the user
								// to LoginActivity.
								dismissProgressDlg();
								ConfigUtil.goActivtiy(context,
										LoginActivity.class, null);
							} else {// 请求失败
								// Any other non-zero retcode shows the server's message, but only
								// when it is not empty.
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
				default:
					break;
				}
			}
		}, params, BaseHandlerUI.UserInfoService_setting_code);
		mController.execute(mUIAsnTask);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The dialog stays open until the request handler dismisses it. A checkedId matching none
		// of the four buttons leaves it showing, since no request is sent.
		showProgressDlg();
		if (checkedId == R.id.radio_01) {
			setting(user.mUserInfoSettingsModel.follow,
					user.mUserInfoSettingsModel.mute,
					user.mUserInfoSettingsModel.shake, Config.ORANGE);
			// The local model is updated right after the request is queued, without waiting for
			// the reply, and keeps the new theme even when the server returns an error.
			user.mUserInfoSettingsModel.theme = Config.ORANGE;
		} else if (checkedId == R.id.radio_02) {
			setting(user.mUserInfoSettingsModel.follow,
					user.mUserInfoSettingsModel.mute,
					user.mUserInfoSettingsModel.shake, Config.FEN);
			user.mUserInfoSettingsModel.theme = Config.FEN;
		} else if (checkedId == R.id.radio_03) {
			setting(user.mUserInfoSettingsModel.follow,
					user.mUserInfoSettingsModel.mute,
					user.mUserInfoSettingsModel.shake, Config.QING);
			user.mUserInfoSettingsModel.theme = Config.QING;
		} else if (checkedId == R.id.radio_04) {
			setting(user.mUserInfoSettingsModel.follow,
					user.mUserInfoSettingsModel.mute,
					user.mUserInfoSettingsModel.shake, Config.BLACK);
			user.mUserInfoSettingsModel.theme = Config.BLACK;
		}
		// Saves the user, with the changed theme, to local storage on every callback.
		mgr_user.updateUser(user);
	}
}
