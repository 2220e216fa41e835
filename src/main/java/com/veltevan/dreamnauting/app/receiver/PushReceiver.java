/*
 * Handles broadcasts from the push SDK. For action 10001 it acknowledges the message and parses
 * the payload as JSON. A type 2 payload is a reply: it is stored in the reply table, the sender's
 * unread count is raised in the chat table, the feed is fetched from the server if it is not
 * stored locally, and NOTICE_TRACE_MSG_RECEIVE is broadcast. A type 1 payload forwards its
 * event_id in a NOTICE_SUB_MSG_RECEIVE broadcast. The fields keep context, the database managers
 * and the current user from onReceive until the asynchronous callback in getFeedsByIds, which
 * closes mFeedDBManager.
 */
package com.veltevan.dreamnauting.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.FeedDBManager;
import com.veltevan.dreamnauting.app.db.ReplyDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.GetFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBChatModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBFeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBReplyModel;
import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.Controller;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于接收个推消息
 */
public class PushReceiver extends BroadcastReceiver {
	/**
	 * Saved in onReceive so that initBaseParams can read the device id and version name later.
	 */
	Context context;
	ReplyDBManager mReplyDBManager;
	ChatDBManager mChatDBManager;
	FeedDBManager mFeedDBManager;
	UserDBManager mUserDBManager;
	/**
	 * Current user, read in onReceive and read again by the network callback to tag the stored
	 * feed.
	 */
	UserInfoModel user;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		this.context = context;
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		// 10001 delivers payload data; 10002 delivers the client id.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			// taskid and messageid are sent back unchanged with the feedback call.
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);

			if (payload != null) {
				// new String(payload) decodes with the platform default charset, which is UTF-8 on
				// Android.
				String data = new String(payload);
				DBReplyModel mDBReplyModel = new DBReplyModel();
				DBChatModel mDBChatModel = new DBChatModel();
				// A payload without "type" stays at 0 and matches neither branch, so it is
				// dropped.
				int type = 0;
				try {
					JSONObject j_obj = new JSONObject(data);
					if (j_obj.has("type")) {
						type = j_obj.getInt("type");
					}
					if (type == 2) {
						mReplyDBManager = new ReplyDBManager(context);
						mChatDBManager = new ChatDBManager(context);
						mFeedDBManager = new FeedDBManager(context);
						mUserDBManager = new UserDBManager(context);
						// The user is read once and the user database is closed at once.
						user = mUserDBManager.getUser();
						mUserDBManager.closeDB();
						if (j_obj.has("data")) {
							JSONObject j_data = j_obj.getJSONObject("data");
							if (j_data.has("create_time")) {
								// create_time is stored as a string on the reply and as a long on
								// the chat entry.
								mDBReplyModel.create_time = j_data
										.getLong("create_time") + "";
								mDBChatModel.time = j_data
										.getLong("create_time");
							}
							if (j_data.has("reply_nick_name")) {
								mDBReplyModel.reply_nick_name = j_data
										.getString("reply_nick_name");
							}
							if (j_data.has("nick_name")) {
								mDBReplyModel.nick_name = j_data
										.getString("nick_name");
							}
							if (j_data.has("id")) {
								mDBReplyModel.idd = j_data.getInt("id");
							}
							if (j_data.has("uin")) {
								mDBReplyModel.uin = j_data.getInt("uin");
								mDBChatModel.uin = j_data.getInt("uin");
							}
							if (j_data.has("reply_uin")) {
								mDBReplyModel.reply_uin = j_data
										.getInt("reply_uin");
							}
							if (j_data.has("feed_id")) {
								mDBReplyModel.feed_id = j_data
										.getInt("feed_id");
							}
							if (j_data.has("content")) {
								mDBReplyModel.content = j_data
										.getString("content");
							}
							mDBReplyModel.userid = user.uin;
							mReplyDBManager.add(mDBReplyModel);

							mDBChatModel.userid = user.uin;
							// Unread count: the first reply from a uin starts at 1, otherwise the
							// stored count goes up by one, for example 3 becomes 4.
							if (mChatDBManager.queryChatByUin(mDBChatModel.uin,
									user.uin) == null) {
								mDBChatModel.alertcount = 1;
							} else {
								mDBChatModel.alertcount = mChatDBManager
										.queryChatByUin(mDBChatModel.uin,
												user.uin).alertcount + 1;
							}
							mChatDBManager.addOrUpdate(mDBChatModel, user.uin);
							// When the feed is missing, the feed database stays open for the
							// request and the callback closes it; otherwise it is closed here.
							if (mFeedDBManager.queryFeedByUin(
									mDBReplyModel.feed_id, user.uin) == null) {
								// 本地没有该动态时从服务器获取
								List<Integer> ids = new ArrayList<Integer>();
								ids.add(mDBReplyModel.feed_id);
								getFeedsByIds(ids, mDBReplyModel.uin);
							} else {
								mFeedDBManager.closeDB();
							}
							mChatDBManager.closeDB();
							mReplyDBManager.closeDB();
						}
						// Sent for every type 2 payload, even one without "data".
						Intent warn_intent = new Intent()
								.setAction(Config.NOTICE_TRACE_MSG_RECEIVE);
						context.sendBroadcast(warn_intent);
					}else if(type ==1){
						if (j_obj.has("data")) {
							JSONObject j_data = j_obj.getJSONObject("data");
							// A type 1 payload sends nothing unless it has event_id.
							if (j_data.has("event_id")) {
								int event_id = j_data.getInt("event_id");
								Intent warn_intent = new Intent()
										.setAction(Config.NOTICE_SUB_MSG_RECEIVE);
								warn_intent.putExtra("event_id", event_id);
								context.sendBroadcast(warn_intent);
							}
							

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			break;

		default:
			break;
		}
	}

	/**
	 * Appends the shared request fields in a fixed order: v, device_type, device_id and
	 * app_version.
	 */
	protected void initBaseParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("v", "1"));
		params.add(new BasicNameValuePair("device_type", "1"));
		params.add(new BasicNameValuePair("device_id", ConfigUtil
				.getImei(context)));
		params.add(new BasicNameValuePair("app_version", ConfigUtil
				.getVersionName(context)));
	}

	/**
	 * 获取一组动态信息
	 * 
	 * @param ids
	 */
	private void getFeedsByIds(List<Integer> ids, final int fuin) {
		// The ids are wrapped in a JSONArray under "ids" and serialized into the single "data"
		// field.
		Map map = new HashMap();
		map.put("ids", new JSONArray(ids));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		// 生成签名
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		// The signature comes from the fixed prestr string, so it is the same for every call.
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api",
				"api.FeedsService.getFeedsByIds"));
		params.add(new BasicNameValuePair("sign", sign));
		// The no-argument Handler binds to the calling thread's looper, so the response is handled
		// on the receiver's thread.
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetFeedsListModel entity = (GetFeedsListModel) msg.obj;
							// Only one id is requested, so only the first feed of a successful
							// response (retcode 0) is stored.
							if (entity.retcode == 0) {
								if (!ConfigUtil.isEmpty(entity.feed_list)) {
									FeedModel model = entity.feed_list.get(0);
									DBFeedModel mDBFeedModel = new DBFeedModel();
									mDBFeedModel.feedid = model.feed_id;
									mDBFeedModel.fuin = fuin;
									mDBFeedModel.uin = model.mUserInfoModel.uin;
									mDBFeedModel.jsonContent = model.content;
									mDBFeedModel.userid = user.uin;
									mDBFeedModel.jsonContent = model.json_content;
									mFeedDBManager.addOrUpdate(mDBFeedModel,
											user.uin);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The feed database is closed on every TASK_NOTIFY_RETURN_DATA message,
					// including null or failed results.
					mFeedDBManager.closeDB();
					break;
				default:
					break;
				}
			}
		}, params, BaseHandlerUI.FeedsService_getFeedsByIds_code);
		Controller.getInstance().execute(mUIAsnTask);
	};

}
