/*
 * Shows one case's details in a list header, with a paged list of that case's feeds below it, and
 * handles taps on those feeds: commenting and replying, deleting your own comments, liking,
 * sharing, reporting, expanding folded comments, and opening avatars or images. Each server call
 * puts a JSON "data" parameter, the base parameters, an api name and a sign into a UIAsnTask, and
 * the task's Handler receives the parsed model on the main thread. The field list_p records which
 * feed the last tap concerned, and later callbacks read it, so it must be set before those
 * requests go out. initWidget opens three local DB managers and onDestroy closes them.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.FeedDBManager;
import com.veltevan.dreamnauting.app.db.ReplyDBManager;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetCommentListModel;
import com.veltevan.dreamnauting.app.db.model.GetEventFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.GetFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.detail.BaseCaseModel;
import com.veltevan.dreamnauting.app.db.model.detail.CommentModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBChatModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBFeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBReplyModel;
import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.PhotoModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.Controller;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.adapter.DynamicListAdapter;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.ui.widget.XListView;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class CaseActivity extends BaseActivity {

	private XListView xlistview;
	private DynamicListAdapter mDynamicListAdapter;
	View top_view;

	private ImageView case_img;
	private TextView case_title_txt, case_info_txt, case_content_txt,
			case_remark_txt, sub_num_txt, achievement_num_txt, comment_num_txt;
	/**
	 * Paging cursor for eventFeedsList. A value of 0 asks for the first page, and when that page
	 * arrives feed_list is cleared; each response that has have_next sets the cursor to its
	 * next_start.
	 */
	private long start_feed;
	/**
	 * The adapter holds this list by reference, so the code changes it in place with clear and
	 * addAll and then calls notifyDataSetChanged instead of assigning a new list.
	 */
	private List<FeedModel> feed_list = new ArrayList<FeedModel>();
	/**
	 * Filled from the "case" extra in onCreate. initWidget, initContent, onRefresh and the header
	 * code read its fields without a null check, so the activity needs that extra.
	 */
	BaseCaseModel mCaseModel;
	ChatDBManager mChatDBManager;
	ReplyDBManager mReplyDBManager;
	FeedDBManager mFeedDBManager;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each null check covers the case where the activity is destroyed before initWidget has
		// created that manager.
		if (mReplyDBManager != null) {
			mReplyDBManager.closeDB();
		}
		if (mChatDBManager != null) {
			mChatDBManager.closeDB();
		}
		if (mFeedDBManager != null) {
			mFeedDBManager.closeDB();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// mCaseModel is assigned before initParams runs, so any setup that initParams triggers
			// can already read it.
			mCaseModel = (BaseCaseModel) b.getSerializable("case");
		}
		initParams(R.layout.activity_case, R.string.title_about);
	}

	/**
	 * Maps the digit strings "1" to "6" to the matching Chinese numerals and "7" to 日. Any other
	 * number gives an empty string, and text that is not a number makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private String formatNum(String num) {
		String num_str = "";
		switch (Integer.valueOf(num)) {
		case 1:
			num_str = "一";
			break;
		case 2:
			num_str = "二";
			break;
		case 3:
			num_str = "三";
			break;
		case 4:
			num_str = "四";
			break;
		case 5:
			num_str = "五";
			break;
		case 6:
			num_str = "六";
			break;
		case 7:
			num_str = "日";
			break;
		default:
			break;
		}
		return num_str;
	}

	/**
	 * Turns a comma-separated day list into Chinese numerals, so "1,3,7" becomes "一,三,日". A comma
	 * is added only once week_str is non-empty; for "0,2" the first entry maps to "", so the
	 * result is "二" with no leading comma.
	 */
	private String formatWeekDay(String repeats) {
		String days[] = repeats.split(",");
		String week_str = "";
		for (int i = 0; i < days.length; i++) {
			if (ConfigUtil.isEmpty(week_str)) {
				week_str = formatNum(days[i]);
			} else {
				week_str += "," + formatNum(days[i]);
			}
		}
		return week_str;
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		mReplyDBManager = new ReplyDBManager(context);
		mChatDBManager = new ChatDBManager(context);
		mFeedDBManager = new FeedDBManager(context);
		right_view = (ImageView) findViewById(R.id.right_view);
		// The black theme swaps in a different camera image after the default one has been set.
		right_view.setImageResource(R.drawable.camara_btn_drawable);
		if (user.mUserInfoSettingsModel.theme == Config.BLACK) {
			right_view.setImageResource(R.drawable.camara_btn_black_drawable);
		}
		right_view.setOnClickListener(this);
		// The camera button opens RecordActivity and is shown only when is_sub is 1.
		if (mCaseModel.is_sub == 1) {
			right_view.setVisibility(View.VISIBLE);
		} else {
			right_view.setVisibility(View.GONE);
		}
		xlistview = (XListView) findViewById(R.id.xlistview);
		// Loading more stays off until a feed response reports have_next.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
		top_view = LayoutInflater.from(context).inflate(
				R.layout.item_case_top, null);
		case_img = (ImageView) top_view.findViewById(R.id.case_img);
		case_title_txt = (TextView) top_view.findViewById(R.id.case_title_txt);
		case_info_txt = (TextView) top_view.findViewById(R.id.case_info_txt);
		case_content_txt = (TextView) top_view
				.findViewById(R.id.case_content_txt);
		case_content_txt.setOnClickListener(this);
		case_remark_txt = (TextView) top_view
				.findViewById(R.id.case_remark_txt);
		sub_num_txt = (TextView) top_view.findViewById(R.id.sub_num_txt);
		achievement_num_txt = (TextView) top_view
				.findViewById(R.id.achievement_num_txt);
		comment_num_txt = (TextView) top_view
				.findViewById(R.id.comment_num_txt);
		// The header's views are filled before the header is attached to the list.
		initEventData();
		xlistview.addHeaderView(top_view);
		// The activity is passed as the adapter's click listener, so taps inside rows come back to
		// onClick with the row position in the view tag. long_click handles long presses on
		// comments.
		mDynamicListAdapter = new DynamicListAdapter(context, feed_list, this,
				long_click, user.uin);
		xlistview.setAdapter(mDynamicListAdapter);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Setting the cursor back to 0 makes the response callback clear feed_list before adding
		// the first page.
		start_feed = 0;
		eventFeedsList(mCaseModel.id);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// start_feed keeps its last next_start, so the page that arrives is appended to feed_list.
		eventFeedsList(mCaseModel.id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows from feed_list so that changes made to its objects while the activity
		// was paused become visible.
		mDynamicListAdapter.notifyDataSetChanged();
	}

	private void initEventData() {
		case_title_txt.setText(mCaseModel.title);
		mImageLoader.displayImage(mCaseModel.logo_url, case_img, options_round);
		// A time_type of 1 shows a daily time; any other value shows the weekdays from repeats
		// followed by the time.
		if (mCaseModel.time_type == 1) {
			case_info_txt.setText("每天"
					+ ConfigUtil.formatHH_MM(mCaseModel.timestamp) + "\t发起人"
					+ mCaseModel.author);
		} else {
			case_info_txt.setText("每周" + formatWeekDay(mCaseModel.repeats)
					+ ConfigUtil.formatHH_MM(mCaseModel.timestamp) + "\t发起人"
					+ mCaseModel.author);
		}
		case_content_txt.setText(mCaseModel.abstract_);
		case_remark_txt.setText(mCaseModel.details);
		sub_num_txt.setText(mCaseModel.subscribe_num + "");
		achievement_num_txt.setText(mCaseModel.feed_num + "");
		comment_num_txt.setText(mCaseModel.comment_num + "");
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		title_txt.setText(mCaseModel.title);
		// Loads the first page; start_feed is still 0 at this point.
		eventFeedsList(mCaseModel.id);
	}

	/**
	 * Position in feed_list of the feed that the last tap concerned. The agree, commentList and
	 * doAfterShare paths, and both comment dialogs, read it after the tap.
	 */
	private int list_p;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case 123:
			// a comment inside a feed was tapped: open the reply dialog
			DynamicListAdapter.p_i _p_i = (DynamicListAdapter.p_i) v.getTag();
			// The comment index i runs through cmt_list first and then continues into
			// more_cmt_list. With a cmt_list of 3 entries, i = 4 selects more_cmt_list.get(1).
			list_p = _p_i.p;
			if (_p_i.i < feed_list.get(_p_i.p).mGetCommentListModel.cmt_list
					.size()) {
				c_model = feed_list.get(_p_i.p).mGetCommentListModel.cmt_list
						.get(_p_i.i);
			} else {
				c_model = feed_list.get(_p_i.p).mGetCommentListModel.more_cmt_list
						.get(_p_i.i
								- feed_list.get(_p_i.p).mGetCommentListModel.cmt_list
										.size());
			}
			comment_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_COMMENT,
					this);
			// The "回复 nickname" prefix is added only when the tapped comment was written by
			// someone else.
			if (c_model.uin != user.uin) {
				comment_dlg.content_str = "回复" + c_model.nick_name;
			}
			comment_dlg.show();
			break;
		case R.id.right_view:
			Bundle mBundle = new Bundle();
			mBundle.putInt("event_id", mCaseModel.id);
			mBundle.putString("title", mCaseModel.title);
			mBundle.putString("content", mCaseModel.details);
			mBundle.putString("url", mCaseModel.logo_url);
			// Started for a result, so when it returns RESULT_OK, onActivityResult reloads the
			// feeds.
			ConfigUtil.goActivtiyForResult(context, RecordActivity.class,
					mBundle);
			break;
		case R.id.case_content_txt:
			// Each tap toggles the remark text and switches the arrow on the right to point up or
			// down.
			if (case_remark_txt.getVisibility() == View.GONE) {
				case_remark_txt.setVisibility(View.VISIBLE);
				case_content_txt.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.ic_arrow_up),
						null);
			} else {
				case_remark_txt.setVisibility(View.GONE);
				case_content_txt.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.ic_arrow_down),
						null);
			}
			break;
		case R.id.comment_num_txt:
			list_p = (Integer) v.getTag();
			// This dialog uses comment_click instead of this activity, so its confirm button
			// always sends a top-level comment with reply_uin 0.
			comment_dlg = new CustomeDlg(context,
					R.style.MyNoAnimDialog, CustomeDlg.DLG_COMMENT, comment_click);
			comment_dlg.show();
			break;
		case R.id.share_btn:
			list_p = (Integer) v.getTag();
			// On another user's feed the option (report) dialog opens; on your own feed the share
			// dialog opens.
			if (feed_list.get(list_p).mUserInfoModel.uin != user.uin) {
				option_dlg = new CustomeDlg(context,
						R.style.MyDialog, CustomeDlg.DLG_OPTION,
						this);
				option_dlg.show();
			} else {
				share_dlg = new CustomeDlg(context,
						R.style.MyNoAnimDialog, CustomeDlg.DLG_SHARE,
						this);
				share_dlg.show();
			}
			break;
		case R.id.fav_num_txt:
			list_p = (Integer) v.getTag();
			// A like is sent only while is_agree is 0, so tapping a feed you have already liked
			// does nothing.
			if (feed_list.get(list_p).is_agree == 0) {
				showProgressDlg();
				agree(feed_list.get(list_p).feed_id);
			}
			break;
		case R.id.open_txt_view:
			list_p = (Integer) v.getTag();
			// When the feed has folded comments, each tap toggles is_open. The first expansion
			// fetches comments from next_start using offset_max, and later expansions reuse the
			// more_cmt_list that was already loaded. When there are no folded comments, the tap
			// can only collapse the feed.
			if (feed_list.get(list_p).mGetCommentListModel.have_next) {
				// commentList reads the field start, so it is set here before the request is
				// built.
				start = feed_list.get(list_p).mGetCommentListModel.next_start;
				if (feed_list.get(list_p).is_open) {
					feed_list.get(list_p).is_open = false;
					mDynamicListAdapter.notifyDataSetChanged();
				} else {
					feed_list.get(list_p).is_open = true;
					if (ConfigUtil
							.isEmpty(feed_list.get(list_p).mGetCommentListModel.more_cmt_list)) {
						commentList(Config.offset_max, feed_list.get(list_p).feed_id);
					} else {
						mDynamicListAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (feed_list.get(list_p).is_open) {
					feed_list.get(list_p).is_open = false;
					mDynamicListAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.avatar_img:
			int p = (Integer) v.getTag();
			mBundle = new Bundle();
			mBundle.putInt("fuin", feed_list.get(p).mUserInfoModel.uin);
			ConfigUtil.goActivtiyMuti(context,
					MemberHomeActivity.class, mBundle);
			break;
		case R.id.wx_img:
			share_dlg.dismiss();
			// The share link carries the feed owner's uin and the feed's event_id. After sharing,
			// doAfterShare records the share for the feed at list_p.
			shareContent(SHARE_MEDIA.WEIXIN_CIRCLE,
					"http://www.share-host.example/shareuserup?uin="
					+ feed_list.get(list_p).mUserInfoModel.uin
					+ "&event_id="
					+ feed_list.get(list_p).event_id);
			break;
		case R.id.sina_img:
			share_dlg.dismiss();
			shareContent(SHARE_MEDIA.SINA,
					"http://www.share-host.example/shareuserup?uin="
					+ feed_list.get(list_p).mUserInfoModel.uin
					+ "&event_id="
					+ feed_list.get(list_p).event_id);
			break;
		case R.id.qzone_img:
			share_dlg.dismiss();
			shareContent(SHARE_MEDIA.QZONE,
					"http://www.share-host.example/shareuserup?uin="
					+ feed_list.get(list_p).mUserInfoModel.uin
					+ "&event_id="
					+ feed_list.get(list_p).event_id);
			break;
		case R.id.sure_btn:
			// This is the confirm button of the reply dialog opened from the comment tap, which
			// set c_model.
			String content = comment_dlg.comment_edit.getText().toString()
					.trim();
			if (ConfigUtil.isEmpty(content)) {
				ConfigUtil.showToastCenter(context, "请输入评论内容");
			} else {
				comment_dlg.dismiss();
				showProgressDlg();
				// Replying to someone else's comment sends their uin as reply_uin; replying to
				// your own comment sends 0, which leaves reply_uin out of the request.
				if (user.uin != c_model.uin) {
					comment(feed_list.get(list_p), content, c_model.uin);
				} else {
					comment(feed_list.get(list_p), content, 0);
				}
			}
			break;
		case R.id.img:
			int pos = (Integer) v.getTag();
			mBundle = new Bundle();
			ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
			// The feed has a single image, and the same url fills both fields of the PhotoModel.
			photos.add(new PhotoModel(feed_list.get(pos).url, feed_list.get(pos).url));
			mBundle.putParcelableArrayList("photos", photos);
			mBundle.putString("content", feed_list.get(pos).content);
			mBundle.putString("time",
					ConfigUtil.todayYesterdayAndMore(feed_list.get(pos).create_time));
			ConfigUtil.goActivtiy(context,
					ScanPicActivity.class, mBundle);
			break;
		case R.id.report_txt:
			option_dlg.dismiss();
			// Swaps the option dialog for the report-reason dialog. The four reason buttons below
			// send types 1 to 4 against the feed owner's uin.
			option_dlg = new CustomeDlg(context, R.style.MyDialog,
					CustomeDlg.DLG_REPORT, this);
			option_dlg.show();
			break;
		case R.id.report_txt_01:
			option_dlg.dismiss();
			showProgressDlg();
			report(feed_list.get(list_p).mUserInfoModel.uin, 1);
			break;
		case R.id.report_txt_02:
			option_dlg.dismiss();
			showProgressDlg();
			report(feed_list.get(list_p).mUserInfoModel.uin, 2);
			break;
		case R.id.report_txt_03:
			option_dlg.dismiss();
			showProgressDlg();
			report(feed_list.get(list_p).mUserInfoModel.uin, 3);
			break;
		case R.id.report_txt_04:
			option_dlg.dismiss();
			showProgressDlg();
			report(feed_list.get(list_p).mUserInfoModel.uin, 4);
			break;
		case R.id.single_btn:
			del_dlg.dismiss();
			showProgressDlg();
			// This is the confirm button of the delete dialog, which long_click opens only for
			// your own comment after it has set c_model.
			delete(feed_list.get(list_p).feed_id, c_model.id);
			break;
		default:
			break;
		}
	}

	@Override
	protected void doAfterShare() {
		super.doAfterShare();
		// Records a share of type 1 for the feed at list_p, which the share button set before the
		// share dialog opened.
		share(feed_list.get(list_p).feed_id, 1);
	}

	/**
	 * Finds the long-pressed comment using the same index mapping as the comment tap. It offers
	 * deletion only for comments by the current user. Returning false leaves the long press
	 * unconsumed.
	 */
	View.OnLongClickListener long_click = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			DynamicListAdapter.p_i _p_i = (DynamicListAdapter.p_i) v.getTag();
			list_p = _p_i.p;
			if (_p_i.i < feed_list.get(_p_i.p).mGetCommentListModel.cmt_list
					.size()) {
				c_model = feed_list.get(_p_i.p).mGetCommentListModel.cmt_list
						.get(_p_i.i);
			} else {
				c_model = feed_list.get(_p_i.p).mGetCommentListModel.more_cmt_list
						.get(_p_i.i
								- feed_list.get(_p_i.p).mGetCommentListModel.cmt_list
										.size());
			}
			if (c_model.uin == user.uin) {
				del_dlg = new CustomeDlg(context,
						R.style.MyNoAnimDialog, CustomeDlg.DLG_DEL, CaseActivity.this);
				del_dlg.content_str = "删除评论";
				del_dlg.show();
			}
			return false;
		}
	};
	private CustomeDlg share_dlg;
	CustomeDlg option_dlg;
	CustomeDlg del_dlg;

	/**
	 * Requests one page of feeds for the case, starting at start_feed and using Config.offset as
	 * the page size.
	 */
	private void eventFeedsList(int event_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("event_id", event_id);
		map.put("start", start_feed);
		map.put("offset", Config.offset);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		// The sign is an MD5 of this fixed literal, so it does not depend on the request data.
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.FeedsService.eventFeedsList"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int retcode;
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetEventFeedsListModel entity = (GetEventFeedsListModel) msg.obj;
							retcode = entity.retcode;
							if (retcode == 0) {
								if (start_feed == 0) {
									feed_list.clear();
								}
								feed_list.addAll(entity.feed_list);
								// Without have_next, loading more is switched off and start_feed
								// keeps its old value.
								if (entity.have_next) {
									start_feed = entity.next_start;
									xlistview.setPullLoadEnable(true);
								} else {
									xlistview.setPullLoadEnable(false);
								}
								// The list replaces the adapter's data only by being changed in
								// place, so in the usual case a notify is enough.
								if (mDynamicListAdapter == null) {
									mDynamicListAdapter = new DynamicListAdapter(
											context, feed_list, CaseActivity.this,
											long_click, user.uin);
								} else {
									mDynamicListAdapter.notifyDataSetChanged();
								}
							} else {
								// For these two codes the login screen is started for a result, so
								// a RESULT_OK return refreshes the list through onActivityResult.
								if (Config.re_login_code == retcode || Config.token_invalid_code == retcode) {
									ConfigUtil.goActivtiyForResult(context,
											LoginActivity.class, null);
								} else {
									if (!ConfigUtil.isEmpty(entity.msg)) {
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
				}
				// onLoad runs after every message, whether the request succeeded, failed or
				// returned no object.
				onLoad();
			}
		}, params, BaseHandlerUI.FeedsService_eventFeedsList_code);
		mController.execute(mUIAsnTask);
	}

	private long start;

	/**
	 * Posts a comment on the feed. On success it updates the local comment count, reloads that
	 * feed's comments, stores a local reply record and sends a broadcast.
	 */
	private void comment(final FeedModel feed, final String content,
			final int reply_uin) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", feed.feed_id);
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
				int retcode;
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							retcode = entity.retcode;
							if (retcode == 0) {
								// The count shown in the row goes up locally; the server's count
								// is not read again.
								feed.cmt_num++;
								// 有折叠的评论时只重取预览之后的部分（替换 more_cmt_list），否则从头取（替换 cmt_list）
								start = feed.mGetCommentListModel.have_next ? feed.mGetCommentListModel.next_start : 0;
								commentList(Config.offset_max, feed.feed_id);
								DBReplyModel mDBReplyModel = new DBReplyModel();
								mDBReplyModel.create_time = System
										.currentTimeMillis() + "";
								mDBReplyModel.feed_id = feed.feed_id;
								mDBReplyModel.content = content;
								mDBReplyModel.uin = user.uin;
								mDBReplyModel.nick_name = user.nick_name;
								mDBReplyModel.userid = user.uin;
								// A top-level comment on someone else's feed makes sure a chat row
								// exists for the feed owner. An existing row is left as it is.
								if (reply_uin == 0) {
									if (feed.mUserInfoModel.uin != user.uin) {
										DBChatModel mDBChatModel = mChatDBManager
												.queryChatByUin(
														feed.mUserInfoModel.uin,
														user.uin);
										if (mDBChatModel == null) {
											mDBChatModel = new DBChatModel();
											mDBChatModel.userid = user.uin;
											mDBChatModel.time = System
													.currentTimeMillis();
											mDBChatModel.uin = feed.mUserInfoModel.uin;
											mChatDBManager.addOrUpdate(
													mDBChatModel, user.uin);
										}
									}
								} else {
									// A reply takes the target's name and uin from c_model, so
									// c_model must still point to the comment chosen in the dialog
									// when this response arrives.
									mDBReplyModel.reply_nick_name = c_model.nick_name;
									mDBReplyModel.reply_uin = c_model.uin;
								}
								mReplyDBManager.add(mDBReplyModel);
								DBFeedModel mDBFeedModel = mFeedDBManager
										.queryFeedByUin(feed.feed_id, user.uin);
								// If the feed is not in the local feed table, it is fetched and
								// cached, and getFeedsByIds closes the progress dialog when its
								// response arrives. Otherwise the dialog is closed here.
								if (mDBFeedModel == null) {
									List<Integer> ids = new ArrayList<Integer>();
									ids.add(mDBReplyModel.feed_id);
									getFeedsByIds(ids, mDBReplyModel.uin);
								} else {
									dismissProgressDlg();
								}
								Intent warn_intent = new Intent()
										.setAction(Config.NOTICE_TRACE_MSG_RECEIVE);
								// The broadcast carries not_show_warn set to true.
								warn_intent.putExtra("not_show_warn", true);
								context.sendBroadcast(warn_intent);
							} else {
								dismissProgressDlg();
								// Only re_login_code leads to the login screen here; any other
								// error shows the server message if there is one.
								if (Config.re_login_code == retcode) {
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
							dismissProgressDlg();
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
	 * Deletes one comment from a feed. On success it reloads the feed list from the first page
	 * instead of changing the local comment lists.
	 */
	private void delete(int feed_id, int cmt_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", feed_id);
		map.put("cmt_id", cmt_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.CommentService.delete"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int retcode;
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							retcode = entity.retcode;
							if (retcode == 0) {
								start_feed = 0;
								eventFeedsList(mCaseModel.id);
							} else {
								if (Config.re_login_code == retcode) {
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
				}
			}
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	/**
	 * The cursor comes from the field start, not from a parameter. The result is written into the
	 * feed at list_p when the response arrives, so list_p must not change before then.
	 */
	private void commentList(int offset, int feed_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("offset", offset);
		map.put("feed_id", feed_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.CommentService.commentList"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int retcode;
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetCommentListModel entity = (GetCommentListModel) msg.obj;
							retcode = entity.retcode;
							if (retcode == 0) {
								// For a feed with folded comments the result replaces
								// more_cmt_list, so the preview in cmt_list stays as it is;
								// otherwise it replaces cmt_list.
								if (feed_list.get(list_p).mGetCommentListModel.have_next) {
									feed_list
											.get(list_p).mGetCommentListModel.more_cmt_list
											.clear();
									feed_list
											.get(list_p).mGetCommentListModel.more_cmt_list
											.addAll(entity.cmt_list);
								} else {
									feed_list
											.get(list_p).mGetCommentListModel.cmt_list
											.clear();
									feed_list
											.get(list_p).mGetCommentListModel.cmt_list
											.addAll(entity.cmt_list);
								}
								// Saving next_start lets the next commentList call continue after
								// this batch.
								start = entity.next_start;
								mDynamicListAdapter.notifyDataSetChanged();
							} else {
								if (Config.re_login_code == retcode) {
									ConfigUtil.goActivtiy(context,
											LoginActivity.class, null);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				onLoad();
			}
		}, params, BaseHandlerUI.CommentService_commentList_code);
		mController.execute(mUIAsnTask);
	}

	/**
	 * Likes the feed. On success it marks the feed at list_p as liked and adds one to its count
	 * locally, without reloading.
	 */
	private void agree(int feed_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", feed_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.AgreeService.agree"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int retcode;
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							retcode = entity.retcode;
							if (retcode == 0) {
								feed_list.get(list_p).is_agree = 1;
								feed_list.get(list_p).agree_num++;
								mDynamicListAdapter.notifyDataSetChanged();
							} else {
								if (Config.re_login_code == retcode) {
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
				}
			}
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	/**
	 * Reports a user with a reason type from 1 to 4. On success it shows an alert dialog that has
	 * no click listener.
	 */
	private void report(int fuin, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fuin", fuin);
		map.put("type", type);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.ReportService.report"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int retcode;
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							retcode = entity.retcode;
							if (retcode == 0) {
								CustomeDlg dlg = new CustomeDlg(context,
										R.style.MyNoAnimDialog,
										CustomeDlg.DLG_REPORT_ALERT, null);
								dlg.show();
							} else {
								if (Config.re_login_code == retcode) {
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
				}
			}
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	/**
	 * Confirm handler for the comment dialog opened from a row's comment count. Empty or blank
	 * text shows a toast and keeps the dialog open.
	 */
	View.OnClickListener comment_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = comment_dlg.comment_edit.getText().toString()
					.trim();
			if (ConfigUtil.isEmpty(content)) {
				ConfigUtil.showToastCenter(context, "请输入评论内容");
			} else {
				comment_dlg.dismiss();
				showProgressDlg();
				comment(feed_list.get(list_p), content, 0);
			}
		}
	};

	private CustomeDlg comment_dlg;
	private List<CommentModel> comment_list = new ArrayList<CommentModel>();
	CommentModel c_model;

	/**
	 * Fetches feeds by id and caches the first one returned in the local feed table, with fuin set
	 * to the commenting user's uin. An empty result or a non-zero retcode stores nothing.
	 */
	private void getFeedsByIds(List<Integer> ids, final int fuin) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", new JSONArray(ids));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.FeedsService.getFeedsByIds"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							GetFeedsListModel entity = (GetFeedsListModel) msg.obj;
							int retcode = entity.retcode;
							if (retcode == 0) {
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
					break;
				}
			}
		}, params, BaseHandlerUI.FeedsService_getFeedsByIds_code);
		Controller.getInstance().execute(mUIAsnTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity started for a result that returns RESULT_OK makes the feed list reload from
		// the first page.
		if (resultCode == RESULT_OK) {
			onRefresh();
		}
	}
}
