/*
 * Lets the user submit an event with a title, reminder time, content and contact. A tap on sub_btn
 * checks the four trimmed fields in the order title, time, content, contact, and the first empty
 * one shows a toast and stops the submit. publish sends them as JSON through a UIAsnTask run by
 * mController; its Handler closes the progress dialog for any message. On retcode 0 it shows a
 * single-button CustomeDlg with this activity as listener, and that button's click, handled by the
 * single_btn case, closes the dialog and finishes the screen. Re-login or invalid-token codes open
 * LoginActivity, and other codes show the server message if present.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表案件activity
 */

public class PublicCaseActivity extends BaseActivity{
	
	private EditText case_title_edit,case_time_edit,case_content_edit,case_phone_edit;
	CustomeDlg single_dlg;
	Button sub_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_public_case, R.string.title_public_case);
	}
	
	@Override
	protected void initWidget() {
		super.initWidget();
		case_title_edit = (EditText)findViewById(R.id.case_title_edit); 
		case_time_edit = (EditText)findViewById(R.id.case_time_edit); 
		case_content_edit = (EditText)findViewById(R.id.case_content_edit); 
		case_phone_edit = (EditText)findViewById(R.id.case_phone_edit); 
		sub_btn = (Button)findViewById(R.id.sub_btn);
		sub_btn.setOnClickListener(this);
		// Picks the submit button's background from the user's theme; a theme outside these four
		// keeps the layout's default.
		switch (user.mUserInfoSettingsModel.theme) {
		case Config.ORANGE:
			sub_btn.setBackgroundResource(R.drawable.btn_orange_g_drawable);
			break;
		case Config.FEN:
			sub_btn.setBackgroundResource(R.drawable.btn_fen_g_drawable);
			break;
		case Config.QING:
			sub_btn.setBackgroundResource(R.drawable.btn_qing_g_drawable);
			break;
		case Config.BLACK:
			sub_btn.setBackgroundResource(R.drawable.btn_black_g_drawable);
			break;
		}
	}
	
	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sub_btn:
			String content = case_content_edit.getText().toString().trim();
			String title = case_title_edit.getText().toString().trim();
			String time = case_time_edit.getText().toString().trim();
			String contact = case_phone_edit.getText().toString().trim();
			if (ConfigUtil.isEmpty(title)) {
				ConfigUtil.showToastCenter(context, "请填写事件标题");
				return;
			}
			if (ConfigUtil.isEmpty(time)) {
				ConfigUtil.showToastCenter(context, "请设置事件提醒时间");
				return;
			}
			if (ConfigUtil.isEmpty(content)) {
				ConfigUtil.showToastCenter(context, "请填写事件内容");
				return;
			}
			if (ConfigUtil.isEmpty(contact)) {
				ConfigUtil.showToastCenter(context, "请填写联系方式");
				return;
			}
			showProgressDlg();
			publish(content,title,time,contact);
			break;
		// single_dlg is set only in the success path of publish, the only place in this class that
		// creates the dialog owning this button.
		case R.id.single_btn:
			single_dlg.dismiss();
			finish();
			break;

		default:
			break;
		}
	}
	
	private void publish(final String content,final String title,final String time,final String contact){
		MD5 md5 = new MD5();
		Map<String,String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("title", title);
		map.put("time", time);
		map.put("contact", contact);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		// As at login, the sign is the MD5 of this fixed string of parameter names.
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.EventService.publish"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Closed before the result is examined, so every outcome, including an unexpected
				// message code, ends the progress display.
				dismissProgressDlg();
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if(null!=msg.obj){
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if(entity.retcode==0){
								// Passing PublicCaseActivity.this routes the dialog's button click
								// back to onClick.
								single_dlg = new CustomeDlg(context,R.style.MyNoAnimDialog, CustomeDlg.DLG_SINGLE,PublicCaseActivity.this);
								single_dlg.content_str = "提交成功！\n我会以脱缰野狗般的速度审核并与您联系";
								single_dlg.show();
							}else if(Config.re_login_code == entity.retcode||Config.token_invalid_code == entity.retcode){
								dismissProgressDlg();
								ConfigUtil.goActivtiy(context, LoginActivity.class, null);
							}else{
								dismissProgressDlg();
								if(!ConfigUtil.isEmpty(entity.msg)){
									ConfigUtil.showToastCenter(context, entity.msg);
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
		}, params, BaseHandlerUI.EventService_publish_code);
		mController.execute(mUIAsnTask);
	}
	
}
