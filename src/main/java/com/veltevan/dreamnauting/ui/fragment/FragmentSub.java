/*
 * Shows the user's events in two sections, subscribed and not subscribed, and lets the user
 * subscribe to or unsubscribe from each one. onResume calls onRefresh when the list is empty, and
 * homeList then fetches both lists and rebuilds the adapter. Tapping a row's sub_txt view opens a
 * confirm dialog, and its sure_btn calls subscribe_unsubscribe. On success that call updates the
 * local alarm store, broadcasts "case_alarm_change" and reloads the list. MessageReceiver is
 * registered in onCreate and removed in onDestroy; it flags rows that have new messages and
 * reapplies the theme.
 */
package com.veltevan.dreamnauting.ui.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.widget.ImageView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetEventListModel;
import com.veltevan.dreamnauting.app.db.model.detail.BaseCaseModel;
import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.app.receiver.AlarmReceiver;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.CaseActivity;
import com.veltevan.dreamnauting.ui.activity.LoginActivity;
import com.veltevan.dreamnauting.ui.activity.MemberHomeActivity;
import com.veltevan.dreamnauting.ui.activity.PublicCaseActivity;
import com.veltevan.dreamnauting.ui.activity.adapter.CaseListAdapter;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.ui.widget.XListView;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentSub extends BaseFragment {
	private CaseListAdapter mSubListAdapter;
	private ImageView add_btn;
	/**
	 * Rows in order: a "subscribed" label row, sub_list, an "unsubscribed" label row, then
	 * unsub_list. The field outlives the view, so a recreated view reuses it without a new
	 * request.
	 */
	private List<CaseAlarmModel> data = new ArrayList<CaseAlarmModel>();
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Config.NOTICE_SUB_MSG_RECEIVE.equals(intent.getAction())) {
				int event_id = intent.getIntExtra("event_id", 0);
				// Only the first row with a matching id is flagged; an id not in the list changes
				// nothing, though the adapter is still notified.
				for (CaseAlarmModel model : data) {
					if(model.id == event_id){
						model.has_new_msg = true;
						break;
					}
				}
				if(mSubListAdapter != null){
					mSubListAdapter.notifyDataSetChanged();
				}
			}else if(Config.NOTICE_THEME_CHANGE.equals(intent.getAction())){
				initTheme();
			}
		}
	} 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	private MessageReceiver mMessageReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Marked high priority and registered on the shared context, so it must be unregistered in
		// onDestroy or the receiver leaks.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(Config.NOTICE_SUB_MSG_RECEIVE);
		filter.addAction(Config.NOTICE_THEME_CHANGE);
		context.registerReceiver(mMessageReceiver, filter);
	}
	LayoutInflater inflater;
	View has_sub_line;
	View sub_line;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.fragment_sub, null);
		add_btn = (ImageView) v.findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		// Must run after add_btn is found above, because initTheme sets its image.
		initTheme();
		xlistview = (XListView) v.findViewById(R.id.xlistview);
		xlistview.setXListViewListener(this);
		xlistview.setPullLoadEnable(false);
		xlistview.setOnItemClickListener(this);

		 // When data was kept from an earlier view, it is shown at once instead of waiting for a
		 // reload.
		 if (!ConfigUtil.isEmpty(data)) {
			 mSubListAdapter = new CaseListAdapter(context, data,this);
			 xlistview.setAdapter(mSubListAdapter);
		 }
		return v;
	}
	
	
	private void initTheme(){
		// The theme setting is 1-based: theme 1 selects index 0 of the drawable array.
		add_btn.setImageResource(Config.THEME_ADD_CASE_DRAWABLE[mgr_user.getUser().mUserInfoSettingsModel.theme - 1]);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when nothing has been loaded yet; later reloads come from pull-to-refresh
		// or a successful subscribe change.
		if (ConfigUtil.isEmpty(data)) {
			onRefresh();
		}
	}

	String tag_str;
	private CustomeDlg double_dlg;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_btn:
			ConfigUtil.goActivtiy(context, PublicCaseActivity.class, null);
			break;
		case R.id.sure_btn:
			double_dlg.dismiss();
			// tag_str holds "tag,event_id", so "0,42" subscribes to event 42 and "1,42"
			// unsubscribes from it. It relies on tag_str being stored by an earlier sub_txt click.
			subscribe_unsubscribe(Integer.valueOf(tag_str.split(",")[1]), Integer.valueOf(tag_str.split(",")[0]));
			break;
		case R.id.sub_txt:
			tag_str = (String) v.getTag();// 0为未订阅,1为已订阅
			final int tag = Integer.valueOf(tag_str.split(",")[0]);
			// One dialog per click; its buttons call back into this onClick, which is how sure_btn
			// arrives here.
			double_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_DOUBLE, this);
			if (tag == 0) {
				double_dlg.content_str = "确定要订阅吗？";
			} else {
				double_dlg.content_str = "确定要取消订阅吗？";
			}
			double_dlg.show();
			break;
		case R.id.avatar_img01:
			UserInfoModel model = (UserInfoModel) v.getTag();
			Bundle mBundle = new Bundle();
			mBundle.putInt("fuin", model.uin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class, mBundle);
			break;
		case R.id.avatar_img02:
			UserInfoModel model1 = (UserInfoModel) v.getTag();
			Bundle mBundle1 = new Bundle();
			mBundle1.putInt("fuin", model1.uin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class, mBundle1);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when no row has this id.
	 */
	private CaseAlarmModel getAlarm(int id){
		CaseAlarmModel mCaseAlarmModel = null;
		for (CaseAlarmModel temp : data) {
			if(temp.id == id){
				mCaseAlarmModel = temp;
				break;
			}
		}
		return mCaseAlarmModel;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		// List positions run one ahead of data indexes, so position 1 maps to data index 0.
		int p = position - 1;
		// Rows with is_sub of -1 are not opened; homeList builds its two label rows with -1 as the
		// second argument.
		if (data.get(p).is_sub != -1) {
			Bundle mBundle = new Bundle();
			CaseAlarmModel alarm = data.get(p);
			BaseCaseModel model = new BaseCaseModel(alarm.id, alarm.title,
					alarm.timestamp, alarm.time_type, alarm.repeats,
					alarm.author, alarm.logo_url, alarm.abstract_,
					alarm.details, alarm.encourage, alarm.order_num,
					alarm.comment_num, alarm.subscribe_num, alarm.feed_num,
					alarm.create_time, alarm.is_sub, alarm.is_clock);
			mBundle.putSerializable("case", model);
			// Opening an event clears its new-message flag, and the adapter is refreshed so the
			// marker disappears.
			alarm.has_new_msg = false;
			if(mSubListAdapter != null){
				mSubListAdapter.notifyDataSetChanged();
			}
			ConfigUtil.goActivtiy(context, CaseActivity.class,mBundle);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		homeList();
	}


	private void subscribe_unsubscribe(final int event_id,final int tag) {
		// The request body is a JSON object holding only event_id.
		final Map map = new HashMap();
		map.put("event_id", event_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		// The sign is the MD5 of this fixed string, the same one homeList uses.
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		// tag is the current state, so 0 (not subscribed) sends subscribe and any other value
		// sends unsubscribe.
		if (tag == 0) {
			params.add(new BasicNameValuePair("api", "api.EventService.subscribe"));
		} else {
			params.add(new BasicNameValuePair("api", "api.EventService.unsubscribe"));
		}
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if (entity.retcode == 0) {
								// After unsubscribing, the scheduled alarm is cancelled before its
								// record is deleted. After subscribing, the row is looked up in
								// the current list before onRefresh replaces data.
								if (tag == 1) {
									closeAlarm(event_id);
									mgr_case_alarm.deleteAlarm(event_id);
								}else{
									mgr_case_alarm.add(getAlarm(event_id));
								}
								Intent intent = new Intent();
								intent.setAction("case_alarm_change");
								context.sendBroadcast(intent);
								onRefresh();
							} else if (Config.re_login_code == entity.retcode) {
								ConfigUtil.goActivtiy(context, LoginActivity.class, null);
							} else {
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
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}
	
	
	/**
	 * cancel only matches an alarm set with an equal PendingIntent: the same AlarmReceiver
	 * component, the same "action_case_alarm" action and the same event id as request code.
	 */
	private void closeAlarm(int id){
		Intent intent = new Intent(context,AlarmReceiver.class);
		intent.setAction("action_case_alarm");
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		am.cancel(sender);
	}

	private void homeList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		// homeList sends no data payload.
		params.add(new BasicNameValuePair("data", null));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.EventService.homeList"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetEventListModel entity = (GetEventListModel) msg.obj;
							if (entity.retcode == 0) {
								// The whole list is rebuilt on each successful load, so rows are
								// never duplicated across refreshes.
								data.clear();
								data.add(new CaseAlarmModel("已订阅", -1));
								// data already holds the label row at this point, so
								// pull-to-refresh is enabled.
								if(ConfigUtil.isEmpty(data)){
									xlistview.setPullRefreshEnable(false);
								}else{
									xlistview.setPullRefreshEnable(true);
								}
								// sub_list may be empty, leaving only the label row; unsub_list is
								// added without a check.
								if(!ConfigUtil.isEmpty(entity.sub_list)){
									data.addAll(entity.sub_list);
								}
								data.add(new CaseAlarmModel("未订阅", -1));
								data.addAll(entity.unsub_list);
								// A new adapter is set each time instead of notifying the old one,
								// so mSubListAdapter always points at the list being shown.
								mSubListAdapter = new CaseListAdapter(context, data,FragmentSub.this);
								xlistview.setAdapter(mSubListAdapter);
							} else if (Config.re_login_code == entity.retcode || Config.token_invalid_code == entity.retcode) {
								ConfigUtil.goActivtiy(context, LoginActivity.class, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				// Runs after every message, whatever its outcome, so the pull-to-refresh indicator
				// always stops.
				onLoad();
			}
		}, params, BaseHandlerUI.EventService_homeList_code);
		mController.execute(mUIAsnTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
