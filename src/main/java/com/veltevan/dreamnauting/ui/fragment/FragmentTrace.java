/*
 * Shows the signed-in user's chat threads in a pull-to-refresh list, topped by an early-rise
 * record row. Threads are loaded from the local chat database and sorted newest first. Every load
 * goes through the runnable r posted on handler h, triggered by view creation, pull-to-refresh and
 * the trace-message broadcast registered in onCreate. Missing peer profiles are fetched from the
 * server and stored locally, and then the adapter is notified. A long press saves the row index
 * and peer uin in list_p and fuin and shows a delete dialog; its button sends the delete request,
 * and a successful response removes that row.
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
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.UserInfoDBManager;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetMyselfModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBChatModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBUserInfoModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.DreamRecordActivity;
import com.veltevan.dreamnauting.ui.activity.LoginActivity;
import com.veltevan.dreamnauting.ui.activity.MemberHomeActivity;
import com.veltevan.dreamnauting.ui.activity.TraceActivity;
import com.veltevan.dreamnauting.ui.activity.adapter.TraceAdapter;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.ui.widget.XListView;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentTrace extends BaseFragment{

	private TraceAdapter mTraceListAdapter;
	/**
	 * Kept newest first by comparator; chat_list index i appears at list position i + 2.
	 */
	List<DBChatModel> chat_list = new ArrayList<DBChatModel>();
	ChatDBManager mChatDBManager;
	UserInfoDBManager mUserInfoDBManager;
	/**
	 * A new dialog is created on each long press; onClick dismisses it when its single button is
	 * tapped, so it must exist before that click arrives.
	 */
	CustomeDlg del_dlg;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment, not just while its view exists.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Config.NOTICE_TRACE_MSG_RECEIVE);
        context.registerReceiver(mMessageReceiver, filter);
        
        // Both managers are built on the fragment context and are set to null in onDestroy.
        mUserInfoDBManager = new UserInfoDBManager(context);
        mChatDBManager = new ChatDBManager(context);

		
	}
	
	private MessageReceiver mMessageReceiver;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_trace, null);
		xlistview = (XListView)v.findViewById(R.id.xlistview);		View top_view = inflater.inflate(R.layout.item_trace_list_view, null);
		TextView name_txt = (TextView)top_view.findViewById(R.id.name_txt);
		TextView content_txt = (TextView)top_view.findViewById(R.id.content_txt);
		name_txt.setText("梦想早起记录");
		content_txt.setText("今日排名："+user.mUserInfoSignModel.recnt_rank);
		// Added as a header, this row shows today's rank from user.mUserInfoSignModel.recnt_rank
		// and sits at position 1 above the chats.
		xlistview.addHeaderView(top_view);
		// Only pull-to-refresh is enabled; each refresh reloads the whole list, so there is no
		// paging.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
		xlistview.setOnItemLongClickListener(mOnItemLongClickListener);
		// The first load is posted, not run directly, so it runs after onCreateView has returned
		// the built view.
		h.post(r);
		return v;
	}

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// For example, a long press at list position 4 gives chat_list index 2; list_p and
			// fuin are kept in fields because the delete is sent later, from the dialog button's
			// click.
			list_p = position-2;
			// the first two rows are headers, not chats
			if (list_p < 0 || list_p >= chat_list.size()) {
				return false;
			}
			fuin = chat_list.get(list_p).uin;
			// Passing the fragment as listener routes the dialog's single_btn click to onClick
			// below.
			del_dlg = new CustomeDlg(context,
					R.style.MyNoAnimDialog,CustomeDlg.DLG_DEL,FragmentTrace.this);
			del_dlg.content_str = "操作";
			del_dlg.show();
			return true;// 长按已处理，松手时不再当作点击打开会话
		}
	};
	
	/**
	 * Each call replaces chat_list with a fresh query result and installs a new adapter over it,
	 * so adapters and row indexes from earlier loads are not reused.
	 */
	private void initChatListData() {
		chat_list.clear();
		chat_list = mChatDBManager.query(user.uin);
		Collections.sort(chat_list, comparator);
		for (DBChatModel dbChatModel : chat_list) {
			// A profile request is sent for each chat whose peer has no info stored for this user.
			if(mUserInfoDBManager.queryUserInfoByUin(dbChatModel.uin,user.uin)==null){
				getUserInfo(dbChatModel.uin);
			}
		}
		mTraceListAdapter = new TraceAdapter(context,chat_list,
				mUserInfoDBManager,FragmentTrace.this);
		xlistview.setAdapter(mTraceListAdapter);
		onLoad();
	}

	

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.avatar_img:
			// The clicked avatar must carry the peer uin as an Integer tag under R.id.common_uin,
			// or the unboxing cast fails.
			int uin = (Integer)v.getTag(R.id.common_uin);
			Bundle mBundle = new Bundle(); 
			mBundle.putInt("fuin", uin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class, mBundle);
			break;
		case R.id.single_btn:
			// Uses the fuin saved by the last long press; the progress dialog stays up until the
			// delete response handler dismisses it.
			del_dlg.dismiss();
			showProgressDlg();
			deleteTempFd(fuin);
			break;
		}
	}
	
	public void onRefresh(){
		super.onRefresh();
		h.post(r);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Bundle mBundle = new Bundle();
		// Position 1 is the record header row; chat rows start at position 2, so position 5 opens
		// chat_list index 3.
		if(position==1){
			ConfigUtil.goActivtiy(context, DreamRecordActivity.class, null);
		}else{
			mBundle.putInt("fuin", chat_list.get(position-2).uin);
			// The unread count is cleared both in memory and in the database before the thread
			// opens, and the list is redrawn to show it.
			chat_list.get(position-2).alertcount = 0;
			mChatDBManager.updateChat(chat_list.get(position-2));
			mTraceListAdapter.notifyDataSetChanged();
			ConfigUtil.goActivtiy(context, TraceActivity.class, mBundle);	
		}
		
	}

	

	Handler h = new Handler();
	/**
	 * Every reload path posts this same runnable, so loads run one at a time on the handler's
	 * thread.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {
			initChatListData();
		}
	};

	
	Comparator<DBChatModel> comparator = new Comparator<DBChatModel>() {

        
        // Sorts by time descending: times 100 and 250 put 250 first. Equal times return 0 and keep
        // their order, since Collections.sort is stable.
        public int compare(DBChatModel m1, DBChatModel m2) {
             

            if(m1.time!=m2.time)
            		return Long.compare(m2.time, m1.time);
            return 0;
        }
   };
	
	/**
	 * Requests one peer's profile; the request carries the base parameters, the JSON {"fuin": uin}
	 * as data, the API name and an MD5 sign.
	 */
	private void getUserInfo(final int uin){
	    Map map = new HashMap();
		map.put("fuin", uin);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.UserInfoService.getUserInfo"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(
				new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
							dismissProgressDlg();
							if (null != msg.obj) {
								try {
									GetMyselfModel entity = (GetMyselfModel) msg.obj;
									if (entity.retcode == 0) {
										DBUserInfoModel mDBUserInfoModel = new DBUserInfoModel();
										// The profile is saved under the signed-in user's uin, and
										// notifyDataSetChanged lets the adapter, which holds the
										// same manager, read it on the next bind.
										mDBUserInfoModel.uin = entity.mUserInfoModel.uin;
										mDBUserInfoModel.nick_name = entity.mUserInfoModel.nick_name;
										mDBUserInfoModel.logo_url = entity.mUserInfoModel.logo_url;
										mDBUserInfoModel.userid = FragmentTrace.this.user.uin;
										mUserInfoDBManager.addOrUpdate(mDBUserInfoModel, user.uin);
										mTraceListAdapter.notifyDataSetChanged();
									} else if (Config.re_login_code == entity.retcode
											|| Config.token_invalid_code == entity.retcode) {
										// Re-login and invalid-token codes both show a toast and
										// open the login screen; other failures show the server
										// message only when it is non-empty.
										ConfigUtil.showToastCenter(context, getString(R.string.dlg_re_login));
										ConfigUtil.goActivtiyForResult(context, LoginActivity.class, null);
									} else if(!ConfigUtil.isEmpty(entity.msg)){
										ConfigUtil.showToastCenter(context,
												entity.msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
					}
				}, params, BaseHandlerUI.UserInfoService_getUserInfo_code);
		mController.execute(mUIAsnTask);
	}
	
	public void onDestroy() {
		super.onDestroy();
		if(mChatDBManager!=null)
			mChatDBManager = null;
		if(mUserInfoDBManager!=null)
			mUserInfoDBManager = null;
		// Pairs with the registration in onCreate.
		context.unregisterReceiver(mMessageReceiver);
	}

	public void onDetach() {
		super.onDetach();
	}
	
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the trace-message action triggers a reload; it is deferred through h rather
			// than run inside onReceive.
			if (Config.NOTICE_TRACE_MSG_RECEIVE.equals(intent.getAction())) {
				h.post(r);
			}	
		}
	}

	
	/**
	 * Both are set by the long-press listener, and both are read when the delete is confirmed and
	 * when its response arrives.
	 */
	int list_p,fuin;
	private void deleteTempFd(final int fuin){
	    Map map = new HashMap();
		map.put("fuin", fuin);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.SystemMsgService.deleteTempFd"));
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
									if (entity.retcode == 0) {
										// On success the chat is deleted from the database for
										// this user and removed from chat_list at list_p. That
										// index must still point at fuin's row when the response
										// arrives.
										mChatDBManager.deleteChat(fuin, user.uin);
										chat_list.remove(list_p);
										mTraceListAdapter.notifyDataSetChanged();
										ConfigUtil.showToastCenter(context, "已删除");
									} else if(Config.re_login_code==entity.retcode){
										ConfigUtil.goActivtiy(context,
												LoginActivity.class,
												null);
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
				}, params, 19999);
		mController.execute(mUIAsnTask);
	}
}
