/*
 * Signs a user in with mobile number and password and, on success, stores the credentials and
 * moves on to the home screen. A tap on the login button trims both fields and calls login only
 * when both are non-empty; otherwise it does nothing. login sends the mobile number and the MD5 of
 * the password as JSON through a UIAsnTask run by mController. Its Handler reads the returned
 * BaseModel: retcode 0 saves the login and calls getMyself, and the doUpdateInfo override then
 * opens HomeActivity and finishes this screen. setAliasAndTags is a static helper that copies a
 * fetched UserInfoModel into the local user, alarm and case-alarm stores and binds the push alias.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.AlarmDBManager;
import com.veltevan.dreamnauting.app.db.CaseAlarmDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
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

/**
 * 登陆activity
 */

public class LoginActivity extends BaseActivity{
	
	EditText phone_edit,pwd_edit;
	ImageView avatar_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_login, R.string.title_login);
	}
	
	@Override
	protected void initWidget() {
		super.initWidget();
		findViewById(R.id.regist_txt).setOnClickListener(this);
		findViewById(R.id.forget_pwd_txt).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		phone_edit = (EditText)findViewById(R.id.phone_edit);
		pwd_edit = (EditText)findViewById(R.id.pwd_edit);
		avatar_img = (ImageView)findViewById(R.id.avatar_img);
		avatar_img.setOnClickListener(this);
	}
	
	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		// Fills the avatar and mobile fields from the stored user, so a returning user only has to
		// type the password.
		mImageLoader.displayImage(user.logo_url,avatar_img,options_round);
		phone_edit.setText(user.mobile);
		ConfigUtil.setLastSelection(phone_edit);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.regist_txt:
			ConfigUtil.goActivtiy(context, RegistActivity.class, null);
			break;
		case R.id.forget_pwd_txt:
			ConfigUtil.goActivtiy(context, ForgetPwdActivity.class, null);
			break;
		case R.id.login_btn:
			String mobile = phone_edit.getText().toString().trim();
			String pwd = pwd_edit.getText().toString().trim();
			if(!ConfigUtil.isEmpty(mobile)&&!ConfigUtil.isEmpty(pwd)){
				showProgressDlg();
				login(mobile,pwd);
			}
			break;
		}
	}
	
	private void login(final String account, final String pwd){
		MD5 md5 = new MD5();
		Map<String,String> map = new HashMap<String, String>();
		map.put("mobile",account );
		// Only the MD5 of the password is sent; the plain value is kept for loginFinish.
		map.put("pwd",md5.getMD5ofStr(pwd));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		// The sign is the MD5 of this fixed string of parameter names.
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.UserInfoService.login"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if(null!=msg.obj){
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if(entity.retcode==0){
								// The password saved here is the trimmed text as typed, not its
								// MD5.
								loginFinish(context, account, pwd, entity.token);
								// Fetches the user's profile; the switch to HomeActivity happens
								// in doUpdateInfo.
								getMyself();
							}else if(Config.re_login_code == entity.retcode){
								ConfigUtil.showToastCenter(context,getString(R.string.dlg_re_login));
								// A re-login code reopens this same screen for a result.
								ConfigUtil.goActivtiyForResult(context, LoginActivity.class, null);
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
		}, params, BaseHandlerUI.UserInfoService_login_code);
		mController.execute(mUIAsnTask);
	}
	
	@Override
	protected void doUpdateInfo() {
		super.doUpdateInfo();
		ConfigUtil.goActivtiy(context, HomeActivity.class, null);
		this.finish();
	}
	
	/**
	 * Writes mobile, password and token to shared preferences; static so other screens can record
	 * a login the same way.
	 */
	public static void loginFinish(Activity context,final String mobile, final String pwd,final String token){
		SharedPreferencesUtil.saveLoginMobile(context, mobile);
		SharedPreferencesUtil.saveLoginPwd(context, pwd);
		SharedPreferencesUtil.saveToken(context, token);
	}
	
	/**
	 * Clears the user table, then adds the user when no row with this uin is found and updates it
	 * otherwise.
	 */
	public static void setAliasAndTags(Activity context,int uin,UserDBManager mgr_user,AlarmDBManager mgr_alarm,CaseAlarmDBManager mgr_case_alarm,UserInfoModel user){
		mgr_user.deleteAll();
		if(null==mgr_user.queryUserByUin(uin+"")){
			mgr_user.add(user);
		}else{
			mgr_user.updateUser(user);
		}
		// Negative uin values skip the push alias binding.
		if(uin>=0){
			PushManager.getInstance().bindAlias(context, uin+"");
		}
		// The alarm is rebuilt only when the server sent a clock timestamp.
		if(!ConfigUtil.isEmpty(user.mUserInfoClockModel.timestamp)){
			AlarmModel alarm = new AlarmModel();
			alarm.vibration = user.mUserInfoClockModel.isShake;
			// lingNumber is counted from 1, so lingNumber 1 gives ringtone index 0 and the name
			// ring_array[0].
			alarm.ringtone = user.mUserInfoClockModel.lingNumber-1;
			alarm.ringtone_name = RingtonesActivity.ring_array[user.mUserInfoClockModel.lingNumber-1];
			// The first value is appended bare and later ones after a comma, so a listRepeat of
			// [1,3,5] gives "1,3,5".
			for(int i=0;i<user.mUserInfoClockModel.listRepeat.size();i++){
				if(ConfigUtil.isEmpty(alarm.repeat_day_of_week)){
					alarm.repeat_day_of_week+=user.mUserInfoClockModel.listRepeat.get(i);
				}else{
					alarm.repeat_day_of_week+=","+user.mUserInfoClockModel.listRepeat.get(i);
				}
			}
			alarm.declaration = user.mUserInfoClockModel.declaration;
			alarm.volume = user.mUserInfoClockModel.volumePercent;
			// formatHHMM splits the timestamp into hour at index 0 and minute at index 1.
			alarm.hour = Integer.valueOf(ConfigUtil.formatHHMM(Long.valueOf(user.mUserInfoClockModel.timestamp))[0]);
			alarm.minute = Integer.valueOf(ConfigUtil.formatHHMM(Long.valueOf(user.mUserInfoClockModel.timestamp))[1]);
			alarm.userid = user.uin;
			AlarmModel old_alarm = mgr_alarm.getAlarm(user.uin);
			// Reusing the stored row's _id lets addOrUpdate target the existing alarm for this
			// user.
			if(null!=old_alarm){
				alarm._id = old_alarm._id;
			}
			mgr_alarm.addOrUpdate(alarm, user.uin);
		}
		if(!ConfigUtil.isEmpty(user.sub_event_list)){
			List<CaseAlarmModel> case_list = new ArrayList<CaseAlarmModel>();
			for(int i=0;i<user.sub_event_list.size();i++){
				CaseAlarmModel alarm = new CaseAlarmModel();
				alarm.id = user.sub_event_list.get(i).id;
				alarm.title = user.sub_event_list.get(i).title;
				alarm.details = user.sub_event_list.get(i).details;
				alarm.logo_url = user.sub_event_list.get(i).logo_url;
				alarm.time_type = user.sub_event_list.get(i).time_type;
				alarm.repeats = user.sub_event_list.get(i).repeats;
				alarm.timestamp = user.sub_event_list.get(i).timestamp;
				// Keeps the local is_clock setting of an event with the same id, so a reminder
				// switched on or off on this device survives the refresh.
				if(mgr_case_alarm.queryAlarmByUin(user.sub_event_list.get(i).id+"")!=null){
					alarm.is_clock = mgr_case_alarm.queryAlarmByUin(user.sub_event_list.get(i).id+"").is_clock;
				}
				case_list.add(alarm);
			}
			// The table is cleared only after the list is built, because the is_clock lookups
			// above need the old rows.
			mgr_case_alarm.deleteAll();
			for (CaseAlarmModel caseAlarmModel : case_list) {
				mgr_case_alarm.add(caseAlarmModel);
			}
			
		}
	}
}
