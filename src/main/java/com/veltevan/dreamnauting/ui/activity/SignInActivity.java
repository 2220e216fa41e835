/*
 * Shows the user's check-in status in a header above a two-part rank list, lets the user check in,
 * and lets them send or view a mocking remark on a ranked friend. initWidget builds the header and
 * list. initContent and doUpdateInfo fill the header from the shared user object. onRefresh clears
 * the list and chains two rank requests through signFdRankList, first type 1 and then type 2.
 * Every request builds the base parameters plus data, api and sign, runs on mController, and is
 * answered on an anonymous Handler that updates list and the adapter. The fields list, start and
 * list_p are shared between click handling and these reply handlers.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetRankListModel;
import com.veltevan.dreamnauting.app.db.model.SignModel;
import com.veltevan.dreamnauting.app.db.model.detail.RankInfoModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.adapter.RankListAdapter;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.ui.widget.XListView;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignInActivity extends BaseActivity {
	private View top_view;
	private TextView name_txt;
	private TextView level_txt;
	private TextView college_txt;
	private TextView num_day_txt;
	private TextView num_order_txt;
	private TextView num_signin_txt;
	private ImageView gender_img;
	private ImageView avatar_img;
	private XListView xlistview;
	private RankListAdapter mRankListAdapter;
	/**
	 * Index into list of the row whose option was last tapped. It is set by the option_txt click
	 * and read later by the sure_btn click and by the fun reply, so it must still point at the
	 * same row when those run.
	 */
	int list_p;
	/**
	 * Paging offset sent with the rank request. It is reset to 0 before each type of list is
	 * fetched and moves to next_start when the server reports more rows.
	 */
	long start;
	/**
	 * Backing data of mRankListAdapter. It holds type 1 rows, an optional -1 marker row, a row for
	 * the user, then type 2 rows and an optional -2 marker.
	 */
	private List<RankInfoModel> list = new ArrayList<RankInfoModel>();
	CustomeDlg sign_dlg;
	CustomeDlg laugh_dlg;
	CustomeDlg receive_laugh_dlg;
	private Button signin_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_signin, R.string.title_sinin);
	}

	@Override
	protected void initWidget() {

		super.initWidget();
		top_view = getLayoutInflater().inflate(R.layout.layout_top_sign_in,
				null);
		name_txt = (TextView) top_view.findViewById(R.id.name_txt);
		level_txt = (TextView) top_view.findViewById(R.id.level_txt);
		college_txt = (TextView) top_view.findViewById(R.id.college_txt);
		num_day_txt = (TextView) top_view.findViewById(R.id.num_day_txt);
		num_order_txt = (TextView) top_view.findViewById(R.id.num_order_txt);
		num_signin_txt = (TextView) top_view.findViewById(R.id.num_signin_txt);
		gender_img = (ImageView) top_view.findViewById(R.id.gender_img);
		avatar_img = (ImageView) top_view.findViewById(R.id.avatar_img);
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.addHeaderView(top_view);
		// Loading more is off and pull-to-refresh is on, so onRefresh is the only path in this
		// screen that refills the list.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
		signin_btn = (Button) findViewById(R.id.signin_btn);
		signin_btn.setOnClickListener(this);
		mRankListAdapter = new RankListAdapter(context, list, this);
		mRankListAdapter.uin = user.uin;
		xlistview.setAdapter(mRankListAdapter);

	}

	@Override
	protected void initContent(int txt_id) {

		super.initContent(txt_id);
		initInfo();
	}

	/**
	 * Fills the header from the in-memory user. It is called at start, from doUpdateInfo and after
	 * a successful check-in, so the views found in initWidget must already exist.
	 */
	private void initInfo() {
		mImageLoader.displayImage(user.logo_url, avatar_img, options_round);
		// A gender value of 1 picks one icon; any other value, including 0, picks the other.
		if (user.gender == 1) {
			gender_img.setImageResource(R.drawable.ic_mail_big);
		} else {
			gender_img.setImageResource(R.drawable.ic_femail_big);
		}
		level_txt.setText("Lv." + user.level);
		name_txt.setText(user.nick_name);
		college_txt.setText(user.mUserInfoSchoolModel.school + "\t"
				+ user.mUserInfoSchoolModel.e_date + "级");
		num_day_txt.setText("已经连续签到：" + user.mUserInfoSignModel.cont_num + "天");
		num_order_txt.setText("本次签到排名：NO." + user.mUserInfoSignModel.recnt_rank);
		num_signin_txt.setText("已经累计签到：" + user.mUserInfoSignModel.cumu_num
				+ "次");
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.avatar_img:
			// The tag is cast straight to Integer, so the view raising this click must carry an
			// integer member id as its tag.
			int uin = (Integer) v.getTag();
			Bundle mBundle = new Bundle();
			mBundle.putInt("fuin", uin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class,
					mBundle);
			break;
		// This is the confirm button of laugh_dlg. It needs laugh_dlg created by an earlier
		// option_txt click and list_p still on that row. A blank trimmed remark only shows a toast
		// and leaves the dialog open.
		case R.id.sure_btn:
			if (ConfigUtil.isEmpty(laugh_dlg.comment_edit.getText().toString()
					.trim())) {
				ConfigUtil.showToastCenter(context, "请填写嘲笑内容");
				return;
			}
			laugh_dlg.dismiss();
			showProgressDlg();
			fun(list.get(list_p).mUserInfoModel.uin, laugh_dlg.comment_edit
					.getText().toString().trim());
			break;
		case R.id.txt:
			int p = (Integer) v.getTag();
			Bundle mBundle1 = new Bundle();
			// The -1 marker row follows the type 1 list, so it opens the full rank screen with
			// type 1. Any other row, including the -2 marker, opens it with type 2.
			if (list.get(p).type == -1) {
				mBundle1.putInt("type", 1);
			} else {
				mBundle1.putInt("type", 2);
			}
			ConfigUtil.goActivtiy(context, FdRankActivity.class, mBundle1);

			break;
		case R.id.option_txt:
			list_p = (Integer) v.getTag();
			// A row from the type 1 list opens the read-only received dialog only when a remark
			// already exists. A row from another list opens the input dialog only while it has no
			// remark, so a row that already has one cannot open the input again.
			if (list.get(list_p).type == 1) {
				if (!ConfigUtil.isEmpty(list.get(list_p).fun_content)) {
					receive_laugh_dlg = new CustomeDlg(context,
							R.style.MyNoAnimDialog, CustomeDlg.DLG_RECEIVE_LAUGH, this);
					receive_laugh_dlg.mUserInfoModel = list.get(list_p).mUserInfoModel;
					receive_laugh_dlg.show();
				}

			} else {
				if (ConfigUtil.isEmpty(list.get(list_p).fun_content)) {
					laugh_dlg = new CustomeDlg(context,
							R.style.MyNoAnimDialog, CustomeDlg.DLG_LAUGH, this);
					laugh_dlg.mUserInfoModel = list.get(list_p).mUserInfoModel;
					laugh_dlg.content_str = list.get(list_p).fun_content;
					laugh_dlg.show();
				}
			}
			break;
		case R.id.signin_btn:
			// The progress dialog shown here is dismissed in the signIn reply handler, but only
			// for TASK_NOTIFY_RETURN_DATA messages.
			showProgressDlg();
			signIn();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the check-in request with a null data value. On retcode 0 it saves the time, shows the
	 * rank dialog, disables the button, copies the new counts into user and stores them with
	 * mgr_user. It then redraws the header and reloads the ranks.
	 */
	private void signIn() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", null));
		MD5 md5 = new MD5();
		// The sign is the MD5 of this fixed string, so it is the same on every call and does not
		// depend on the parameter values; the other requests compute it the same way.
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.HomeService.signIn"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							SignModel entity = (SignModel) msg.obj;
							if (entity.retcode == 0) {
								// The check-in time is stored both in shared preferences and,
								// below, in user.mUserInfoSignModel.recnt_time.
								SharedPreferencesUtil.saveLastSignTime(context,
										System.currentTimeMillis());
								sign_dlg = new CustomeDlg(context,
										R.style.MyNoAnimDialog, CustomeDlg.DLG_SIGN,
										SignInActivity.this);
								sign_dlg.recnt_rank = entity.recnt_rank;
								sign_dlg.show();
								signin_btn.setText("成绩不错~快来分享吧");
								signin_btn.setTextSize(12);
								signin_btn.setEnabled(false);
								user.mUserInfoSignModel.recnt_time = System
										.currentTimeMillis();

								user.mUserInfoSignModel.cont_num = entity.cont_num;
								user.mUserInfoSignModel.recnt_rank = entity.recnt_rank;
								user.mUserInfoSignModel.cumu_num = entity.cumu_num;
								// The counts are written to user before initInfo runs, so the
								// header shows the new values.
								mgr_user.updateUser(user);
								initInfo();
								onRefresh();
							} else if (Config.re_login_code == entity.retcode) {
								ConfigUtil.goActivtiy(context,
										LoginActivity.class, null);
							} else {
								if (entity.msg != null) {
									ConfigUtil.showToastCenter(context,
											entity.msg);
								}
							}
						} catch (Exception e) {
							// Any exception, for example from the cast, is only printed; the
							// progress dialog was already dismissed above.
							e.printStackTrace();
						}
					}

					break;
				default:
					break;
				}
			}
		}, params, BaseHandlerUI.HomeService_signIn_code);
		mController.execute(mUIAsnTask);
	}

	@Override
	protected void doUpdateInfo() {

		super.doUpdateInfo();
		initInfo();
	}

	@Override
	public void onRefresh() {

		// Clearing and notifying first empties the view at once. Resetting start makes the type 1
		// request ask for the first page.
		super.onRefresh();
		list.clear();
		mRankListAdapter.notifyDataSetChanged();
		start = 0;
		signFdRankList(1);
	}

	/**
	 * Fetches one page of rank type 1 or 2 and appends it to list. For example, a type 1 reply
	 * with 10 rows and have_next true adds 10 rows tagged type 1, a -1 marker and a user row. It
	 * then sets start to 0 and requests type 2, whose rows go after the user row.
	 */
	private void signFdRankList(final int type) {
		Map map = new HashMap();
		map.put("type", type);
		map.put("start", start);
		map.put("offset", Config.offset);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api",
				"api.HomeService.signFdRankList"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetRankListModel entity = (GetRankListModel) msg.obj;
							if (entity.retcode == 0) {
								// Each row is tagged with its request type so the click handler
								// can tell which list it came from.
								if (type == 1 || type == 2) {
									for (RankInfoModel mRankInfoModel : entity.rank_list) {
										mRankInfoModel.type = type;
									}
								}
								list.addAll(entity.rank_list);
								if (entity.have_next) {
									// next_start is stored here, but for type 1 it is reset to 0
									// below before the type 2 request.
									start = entity.next_start;
									if (type == 1) {
										list.add(new RankInfoModel(-1));
									} else {
										list.add(new RankInfoModel(-2));
									}
								}
								// This branch creates and attaches a new adapter only if none
								// exists; initWidget normally creates it first.
								if (mRankListAdapter == null) {
									mRankListAdapter = new RankListAdapter(
											context, list, SignInActivity.this);
									xlistview.setAdapter(mRankListAdapter);
								} else {
									mRankListAdapter.notifyDataSetChanged();
								}
								if (type == 1) {
									// The user row is added after notifyDataSetChanged, so it
									// appears once the type 2 reply notifies again.
									list.add(new RankInfoModel(user, "", 2));
									start = 0;
									signFdRankList(2);
								}
							} else if (Config.re_login_code == entity.retcode
									|| Config.token_invalid_code == entity.retcode) {
								// Re-login and invalid-token codes open the login screen for a
								// result.
								ConfigUtil.goActivtiyForResult(context,
										LoginActivity.class, null);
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
				default:
					break;
				}
				// onLoad runs after every message, whatever its what or retcode. That means it
				// runs once per request, which is twice per refresh.
				onLoad();
			}
		}, params, BaseHandlerUI.HomeService_signFdRankList_code);
		mController.execute(mUIAsnTask);
	}

	/**
	 * Sends a remark for friend fuin. On retcode 0 it stores content on the row at list_p, so the
	 * adapter shows it and option_txt no longer opens the input dialog for that row.
	 */
	private void fun(final int fuin, final String content) {
		Map map = new HashMap();
		map.put("fuin", fuin);
		map.put("content", content);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.HomeService.fun"));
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
								list.get(list_p).fun_content = content;
								mRankListAdapter.notifyDataSetChanged();
							} else if (Config.re_login_code == entity.retcode
									|| Config.token_invalid_code == entity.retcode) {
								ConfigUtil.goActivtiy(context,
										LoginActivity.class, null);
							} else {
								if (entity.msg != null) {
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
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}
}
