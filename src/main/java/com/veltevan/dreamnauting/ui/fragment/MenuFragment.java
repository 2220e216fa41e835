/*
 * Builds the side menu: the user's nickname and avatar, plus six entries that open the profile,
 * grade, settings, invite and contact pages or a logout confirmation. The avatar is redrawn on
 * each resume and whenever the "case_avatar_change" broadcast arrives. That broadcast reaches a
 * receiver registered in onCreate and unregistered in onDestroy. Confirming the logout dialog
 * clears the local session with Config.logout, opens the login screen and exits the app. A server
 * logout request is also defined: on success it does the same and also clears the user store.
 */
package com.veltevan.dreamnauting.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.NautingApp;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.ContactUsActivity;
import com.veltevan.dreamnauting.ui.activity.LoginActivity;
import com.veltevan.dreamnauting.ui.activity.MemberHomeActivity;
import com.veltevan.dreamnauting.ui.activity.MyGradeActivity;
import com.veltevan.dreamnauting.ui.activity.ShareActivity;
import com.veltevan.dreamnauting.ui.activity.SystemSettingsActivity;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MenuFragment extends BaseFragment {
	View view;
	ListView list_menu;
	CustomeDlg double_dlg;
	private MenuAdapter mMenuAdapter;
	TextView nick_txt;
	ImageView avatar_img;
	private NotifyReceiver mNotifyReceiver;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	

	/**
	 * Entries come from two parallel arrays indexed by position, so menu_array and ic_ids must
	 * keep the same length and order. The cases 0 to 5 in onItemClick must match that order too.
	 */
	class MenuAdapter extends BaseAdapter{
		private final String [] menu_array = {"个人主页","我的等级","系统设置","邀请好友","联系我们","退出登录"};
		private final int [] ic_ids = {R.drawable.ic_member_home,R.drawable.ic_grade,R.drawable.ic_system_settings,
				R.drawable.ic_share,R.drawable.ic_contact,R.drawable.ic_loginout};
		private LayoutInflater mInflater;
		public MenuAdapter() {
			mInflater = LayoutInflater.from(context);
		}
			
			public int getCount() {
				return menu_array.length;
			}
			public Object getItem(int position) {
				// The item is just its position; onItemClick switches on position, never on the
				// item.
				return position;
			}
			public long getItemId(int position) {
				return position;
			}
			
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are recycled: a row is inflated only when none is supplied, and its
				// TextView is cached in a ViewHolder tag so reused rows skip findViewById.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_menu, null);
					holder.menu_name_txt = (TextView)convertView.findViewById(R.id.menu_name_txt);
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder)convertView.getTag();
				}
				
				holder.menu_name_txt.setText(menu_array[position]);
				// The icon is drawn left of the label and taken from ic_ids at the same index as
				// the text.
				holder.menu_name_txt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(ic_ids[position]), null, null, null);
				return convertView;
			}
			
			private class ViewHolder{
				TextView menu_name_txt;
			}
		}
	
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate so it does not stay registered on the
		// context after the fragment is gone.
		if (mNotifyReceiver != null) {
			context.unregisterReceiver(mNotifyReceiver);
		}
	}



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotifyReceiver = new NotifyReceiver();
		IntentFilter filter = new IntentFilter();
		// This is the only action matched; onReceive does not check the action and relies on this
		// filter.
		filter.addAction("case_avatar_change");
		context.registerReceiver(mNotifyReceiver, filter);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_left_menu, null);
		nick_txt = (TextView)view.findViewById(R.id.nick_txt);
		avatar_img = (ImageView)view.findViewById(R.id.avatar_img);
		list_menu = (ListView)view.findViewById(R.id.list_menu);
		mMenuAdapter = new MenuAdapter();
		list_menu.setAdapter(mMenuAdapter);
		// The nickname is set once, when the view is built; unlike the avatar, it is not refreshed
		// by the broadcast or by onResume.
		nick_txt.setText(user.nick_name);
		
		list_menu.setOnItemClickListener(this);
		return view;
	}
	
	public void onResume(){
		super.onResume();
		// The avatar URL is read from mgr_user each time, not from user, so a changed logo shows
		// when the menu is resumed.
		mImageLoader.displayImage(mgr_user.getUser().logo_url, avatar_img, options_round);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The position equals the menu_array index; for example, 3 is the invite entry and opens
		// ShareActivity.
		switch (position) {
		case 0:
			Bundle mBundle = new Bundle(); 
			// Passing the user's own uin as fuin opens the member home for the user themselves.
			mBundle.putInt("fuin", user.uin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class, mBundle);
			break;
		case 1:
			ConfigUtil.goActivtiy(context, MyGradeActivity.class, null);
			break;
		case 2:
			ConfigUtil.goActivtiy(context, SystemSettingsActivity.class, null);
			break;
		case 3:
			ConfigUtil.goActivtiy(context, ShareActivity.class, null);
			break;
		case 4:
			ConfigUtil.goActivtiy(context, ContactUsActivity.class, null);
			break;
		case 5:
			// The fragment is the dialog's listener, so the sure_btn click arrives in onClick.
			double_dlg = new CustomeDlg(context,
					R.style.MyNoAnimDialog,CustomeDlg.DLG_LOGINOUT,MenuFragment.this);
			double_dlg.show();
			break;
		}
		
		
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sure_btn:
			double_dlg.dismiss();
			// Logs out locally, opens the login screen, then exits through NautingApp; no server
			// request is sent on this path.
			Config.logout(context,user.uin);
			ConfigUtil.goActivtiy(context, LoginActivity.class, null);
			NautingApp.getInstance().exit();
			break;
		}
	}
	
	public class NotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mImageLoader.displayImage(mgr_user.getUser().logo_url, avatar_img, options_round);
		}
	}
	
	/**
	 * Sends the server logout with empty data; the response handler decides what local state to
	 * clear.
	 */
	private void logout(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);	
		params.add(new BasicNameValuePair("data", ""));
		
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.UserInfoService.logout"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(
				new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
							dismissProgressDlg();
							if (null != msg.obj) {
								try {
									BaseModel entity = (BaseModel) msg.obj;
									// Only retcode 0 clears local state: Config.logout, then
									// deleting all stored users and closing that database, before
									// the login screen opens and the app exits. Re-login or
									// invalid-token codes only open the login screen; other errors
									// show the server message when present.
									if (entity.retcode == 0) {
										Config.logout(context,user.uin);
										mgr_user.deleteAll();
										mgr_user.closeDB();
										ConfigUtil.goActivtiy(context, LoginActivity.class, null);
										NautingApp.getInstance().exit();
									} else if(Config.re_login_code==entity.retcode
											||Config.token_invalid_code==entity.retcode){
										ConfigUtil.goActivtiy(context, LoginActivity.class, null);
									}else if(entity.msg != null){
										ConfigUtil.showToastCenter(context, entity.msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
					}
				}, params, BaseHandlerUI.UserInfoService_logout_code);
		mController.execute(mUIAsnTask);
	}
	
	

}
