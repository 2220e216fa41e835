/*
 * Shows one member's profile header and that member's feeds, each with its replies, and lets the
 * current user reply to a comment. The member's uin comes from the "fuin" intent extra. initWidget
 * builds the list, adds the header and loads feeds and replies from the local databases through
 * getData. initContent asks the server for the member's profile, fills the header and caches the
 * profile. Tapping a comment opens a dialog, and a successful comment is stored locally and
 * appended to that feed's replies without reloading.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.FeedDBManager;
import com.veltevan.dreamnauting.app.db.ReplyDBManager;
import com.veltevan.dreamnauting.app.db.UserInfoDBManager;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetMyselfModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBFeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBReplyModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBUserInfoModel;
import com.veltevan.dreamnauting.app.db.model.detail.PhotoModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.JsonUtils;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.adapter.TraceListAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class TraceActivity extends BaseActivity {
	private XListView xlistview;
	private TraceListAdapter mTraceListAdapter;
	private List<DBFeedModel> feed_list = new ArrayList<DBFeedModel>();
	private ImageView avatar_img, gender_img;
	private TextView name_txt, level_txt, college_txt;
	/**
	 * The uin of the member whose trace is shown. It stays 0 when the intent has no extras or no
	 * "fuin" key.
	 */
	private int fuin;
	UserInfoDBManager mUserInfoDBManager;
	FeedDBManager mFeedDBManager;
	/**
	 * The reply that was tapped and its feed's position in feed_list. Both are saved when the
	 * comment dialog opens and read when it is submitted.
	 */
	DBReplyModel c_model;
	int list_p;
	ReplyDBManager mReplyDBManager;
	private CustomeDlg comment_dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (null != b) {
			fuin = b.getInt("fuin");
		}
		initParams(R.layout.activity_trace, R.string.title_trace_list);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		// The database managers are created before getData runs at the end of this method, because
		// getData needs them.
		mUserInfoDBManager = new UserInfoDBManager(context);
		mFeedDBManager = new FeedDBManager(context);
		mReplyDBManager = new ReplyDBManager(context);
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
		View top_view = LayoutInflater.from(context).inflate(
				R.layout.item_trace_top, null);
		avatar_img = (ImageView) top_view.findViewById(R.id.avatar_img);
		avatar_img.setOnClickListener(click);
		gender_img = (ImageView) top_view.findViewById(R.id.gender_img);
		college_txt = (TextView) top_view.findViewById(R.id.college_txt);
		name_txt = (TextView) top_view.findViewById(R.id.name_txt);
		level_txt = (TextView) top_view.findViewById(R.id.level_txt);
		// The theme value minus one picks the level badge background from
		// Config.THEME_LEVEL_COLOR.
		level_txt
				.setBackgroundResource(Config.THEME_LEVEL_COLOR[user.mUserInfoSettingsModel.theme - 1]);
		// The header goes in before getData sets the adapter.
		xlistview.addHeaderView(top_view);
		getData();
	}

	private void getData() {
		// Replaces feed_list with a new list from the database each time. The rows are feeds by
		// fuin, scoped to the current user.
		feed_list = mFeedDBManager.queryByFuin(fuin, user.uin);
		for (DBFeedModel mDBFeedModel : feed_list) {
			try {
				// Rebuilds each feed's model from its stored JSON. If parsing fails, the error is
				// logged and mFeedModel is left unset for that feed, while its replies are still
				// loaded.
				mDBFeedModel.mFeedModel = JsonUtils
						.getFeed(new JSONObject(mDBFeedModel.jsonContent));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDBFeedModel.reply_list = mReplyDBManager.queryByFeedId(
					mDBFeedModel.feedid, user.uin, user.uin, fuin);
		}
		// A new adapter is built on every load or refresh, so the list always shows the feed_list
		// that was just queried.
		mTraceListAdapter = new TraceListAdapter(context, feed_list, this);
		xlistview.setAdapter(mTraceListAdapter);
		xlistview.setSelection(130);
		onLoad();
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		getUserInfo(fuin);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.avatar_img:
			// The adapter tags each avatar with its feed position. This opens the home page of
			// that feed's author, not of fuin.
			int p = (Integer) v.getTag();
			Bundle mBundle = new Bundle();
			mBundle.putInt("fuin", feed_list.get(p).uin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class,
					mBundle);
			break;
		case R.id.img:
			// Opens the feed's single image in ScanPicActivity, passing the same url as both photo
			// fields, along with the text and a formatted time.
			int p2 = (Integer) v.getTag();
			Bundle mBundle2 = new Bundle();
			ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
			photos.add(new PhotoModel(feed_list.get(p2).mFeedModel.url,
					feed_list.get(p2).mFeedModel.url));
			mBundle2.putParcelableArrayList("photos", photos);
			mBundle2.putString("content", feed_list.get(p2).mFeedModel.content);
			mBundle2.putString(
					"time",
					ConfigUtil.todayYesterdayAndMore(feed_list.get(p2).mFeedModel.create_time));
			ConfigUtil.goActivtiy(context, ScanPicActivity.class, mBundle2);
			break;
		// A comment view carries its reply model and feed position as tags. Both are kept in
		// fields so comment_click can use them after the dialog closes.
		case 123:
			c_model = (DBReplyModel) v.getTag(R.id.c_model);
			list_p = (Integer) v.getTag(R.id.feed_position);
			comment_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_COMMENT,
					comment_click);
			// When the tapped comment belongs to someone else, the dialog text names that person
			// as the one being replied to.
			if (c_model.uin != user.uin) {
				comment_dlg.content_str = "回复" + c_model.nick_name;
			}
			comment_dlg.show();
			break;
		}
	}

	/**
	 * The header avatar always opens the profile of fuin.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("fuin", fuin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class,
					mBundle);
		}
	};

	@Override
	public void onRefresh() {
		super.onRefresh();
		getData();
	}

	// 评论
	View.OnClickListener comment_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Input that is empty after trimming only shows a toast and leaves the dialog open.
			final String content = comment_dlg.comment_edit.getText()
					.toString().trim();
			if (ConfigUtil.isEmpty(content)) {
				ConfigUtil.showToastCenter(context, "请输入评论内容");
			} else {
				comment_dlg.dismiss();
				showProgressDlg();
				// Replying to your own comment passes 0, so no reply_uin is sent and the post
				// becomes a plain comment on the feed.
				if (user.uin != c_model.uin) {
					comment(c_model, content, c_model.uin, list_p);
				} else {
					comment(c_model, content, 0, list_p);
				}
			}
		}
	};

	// 评论
	private void comment(final DBReplyModel c_model, final String content,
			int reply_uin, final int p) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", c_model.feed_id);
		map.put("content", content);
		if (reply_uin != 0) {
			map.put("reply_uin", reply_uin);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.CommentService.comment"));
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
								DBReplyModel mDBReplyModel = new DBReplyModel();
								// The creation time is the device clock in milliseconds, stored as
								// a string, not a time returned by the server.
								mDBReplyModel.create_time = System
										.currentTimeMillis() + "";
								mDBReplyModel.nick_name = user.nick_name;
								mDBReplyModel.idd = c_model.idd;
								mDBReplyModel.uin = user.uin;
								// The reply target is recorded only when the tapped comment is by
								// another user, which matches how reply_uin was chosen for the
								// request.
								if (user.uin != c_model.uin) {
									mDBReplyModel.reply_uin = c_model.uin;
									mDBReplyModel.reply_nick_name = c_model.nick_name;
								}
								mDBReplyModel.feed_id = c_model.feed_id;
								mDBReplyModel.content = content;
								mDBReplyModel.userid = user.uin;
								mReplyDBManager.add(mDBReplyModel);
								// p is the position saved when the dialog opened, and it indexes
								// feed_list as it stands when the reply arrives.
								feed_list.get(p).reply_list.add(mDBReplyModel);
								mTraceListAdapter.notifyDataSetChanged();
							} else {
								// Only re_login_code leads to the login screen here. Any other
								// failure shows the server message if it is not null.
								if (Config.re_login_code == entity.retcode) {
									ConfigUtil.goActivtiy(context,
											LoginActivity.class, null);
								} else {
									if (entity.msg != null) {
										ConfigUtil.showToastCenter(context,
												entity.msg);
									}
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
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references to the database managers when the activity is destroyed.
		if (mUserInfoDBManager != null) {
			mUserInfoDBManager = null;
		}
		if (mFeedDBManager != null) {
			mFeedDBManager = null;
		}
		if (mReplyDBManager != null) {
			mReplyDBManager = null;
		}
	}

	/**
	 * Loads the profile for the given uin, fills the header views and caches uin, nickname and
	 * logo through addOrUpdate under the current user's uin.
	 */
	private void getUserInfo(final int fuin) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("fuin", fuin);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api",
				"api.UserInfoService.getUserInfo"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							GetMyselfModel entity = (GetMyselfModel) msg.obj;
							if (entity.retcode == 0) {
								mImageLoader
										.displayImage(
												entity.mUserInfoModel.logo_url,
												avatar_img, options_round);
								// A gender of 1 shows ic_mail_big, and any other value shows
								// ic_femail_big.
								if (entity.mUserInfoModel.gender == 1) {
									gender_img
											.setImageResource(R.drawable.ic_mail_big);
								} else {
									gender_img
											.setImageResource(R.drawable.ic_femail_big);
								}
								level_txt.setText("Lv."
										+ entity.mUserInfoModel.level);
								name_txt.setText(entity.mUserInfoModel.nick_name);
								// The college line is the school name, a tab, then e_date followed
								// by "级".
								college_txt
										.setText(entity.mUserInfoModel.mUserInfoSchoolModel.school
												+ "\t"
												+ entity.mUserInfoModel.mUserInfoSchoolModel.e_date
												+ "级");
								DBUserInfoModel mDBUserInfoModel = new DBUserInfoModel();
								mDBUserInfoModel.uin = entity.mUserInfoModel.uin;
								mDBUserInfoModel.nick_name = entity.mUserInfoModel.nick_name;
								mDBUserInfoModel.logo_url = entity.mUserInfoModel.logo_url;
								mDBUserInfoModel.userid = user.uin;
								mUserInfoDBManager.addOrUpdate(
										mDBUserInfoModel, user.uin);
							} else if (Config.re_login_code == entity.retcode
									|| Config.token_invalid_code == entity.retcode) {
								// Both the re-login code and the invalid-token code show a notice
								// first, then open LoginActivity for a result.
								ConfigUtil.showToastCenter(context,
										getString(R.string.dlg_re_login));
								ConfigUtil.goActivtiyForResult(context, LoginActivity.class,
										null);
							} else {// 请求失败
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
		}, params, BaseHandlerUI.UserInfoService_getUserInfo_code);
		mController.execute(mUIAsnTask);
	}
}
