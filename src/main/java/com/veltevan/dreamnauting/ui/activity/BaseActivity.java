package com.veltevan.dreamnauting.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.AlarmDBManager;
import com.veltevan.dreamnauting.app.db.CaseAlarmDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetMyselfModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.Controller;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.ui.widget.XListView;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 所有页面的基类：标题栏、当前用户与数据库、请求公共参数、进度框、列表刷新、分享与定位回调
 * 子类在 onCreate 里调用 initParams(layout, title)，依次执行 setContentView、initWidget、initContent
 */
public class BaseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener, TencentLocationListener {
	protected Activity context;
	protected Controller mController;
	protected CustomeDlg progress_dlg;
	protected XListView xlistview;
	protected UserDBManager mgr_user;
	protected AlarmDBManager mgr_alarm;
	protected CaseAlarmDBManager mgr_case_alarm;
	//当前用户
	protected UserInfoModel user;
	//当前闹钟
	protected AlarmModel alarm;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions options_round;
	//标题栏
	protected View title_bar_bg;
	protected TextView title_txt;
	protected ImageView left_view;
	protected ImageView right_view;
	protected TextView right_txt;
	//定位
	protected TencentLocationRequest request;
	protected double mLatitude, mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mController = Controller.getInstance();
		mgr_user = new UserDBManager(context);
		user = mgr_user.getUser();
		mgr_alarm = new AlarmDBManager(context);
		if (user != null) {
			alarm = mgr_alarm.getAlarm(user.uin);
		}
		mgr_case_alarm = new CaseAlarmDBManager(context);
		mImageLoader = ImageLoader.getInstance();
		options_round = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(Config.round))
				.build();
		request = TencentLocationRequest.create();
	}

	/**
	 * setContentView，再 initWidget，最后 initContent(title)；title 为 -1 时不设标题
	 */
	protected void initParams(int layout, int title) {
		setContentView(layout);
		initWidget();
		initContent(title);
	}

	/**
	 * 找到标题栏的控件（页面没有标题栏时都为 null）
	 */
	protected void initWidget() {
		title_bar_bg = findViewById(R.id.title_bar_bg);
		title_txt = (TextView) findViewById(R.id.title_txt);
		left_view = (ImageView) findViewById(R.id.left_view);
		right_view = (ImageView) findViewById(R.id.right_view);
		right_txt = (TextView) findViewById(R.id.right_txt);
		if (left_view != null) {
			left_view.setOnClickListener(this);
		}
		if (right_txt != null) {
			right_txt.setOnClickListener(this);
		}
	}

	/**
	 * 设标题，并按用户的主题给标题栏上色
	 */
	protected void initContent(int title) {
		if (title_txt != null && title != -1) {
			title_txt.setText(title);
		}
		if (title_bar_bg != null && user != null) {
			int theme = user.mUserInfoSettingsModel.theme;
			if (theme >= 1 && theme <= Config.THEME_COLOR.length) {
				title_bar_bg.setBackgroundColor(getResources().getColor(Config.THEME_COLOR[theme - 1]));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_view) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 停止列表的刷新与加载；有的页面自己声明了 xlistview，所以按 id 找列表
	 */
	public void onLoad() {
		View list = findViewById(R.id.xlistview);
		XListView listview = list instanceof XListView ? (XListView) list : xlistview;
		if (listview != null) {
			listview.stopLoadMore();
			listview.stopRefresh();
			listview.setRefreshTime(ConfigUtil.getNowTime());
		}
	}

	/**
	 * 请求的公共参数，每个参数表调用一次
	 */
	protected void initBaseParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("v", "1"));
		params.add(new BasicNameValuePair("device_type", "1"));//安卓的device_type是1
		params.add(new BasicNameValuePair("device_id", ConfigUtil.getImei(context)));
		params.add(new BasicNameValuePair("app_version", ConfigUtil.getVersionName(context)));
	}

	protected void showProgressDlg() {
		if (progress_dlg == null) {
			progress_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_PROGRESS);
		}
		if (!progress_dlg.isShowing())
			progress_dlg.show();
	}

	protected void dismissProgressDlg() {
		if (progress_dlg != null && progress_dlg.isShowing()) {
			progress_dlg.dismiss();
			progress_dlg = null;
		}
	}

	/**
	 * 取自己的资料：存入数据库、绑定推送别名、同步闹钟与订阅，刷新 user 后调用 doUpdateInfo
	 */
	protected void getMyself() {
		Map<String, Object> map = new HashMap<String, Object>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		params.add(new BasicNameValuePair("api", "api.UserInfoService.getMyself"));
		params.add(new BasicNameValuePair("sign", new MD5().getMD5ofStr(Config.pre_base_params_name)));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDlg();
				if (msg.what != 1 || msg.obj == null) {
					return;
				}
				GetMyselfModel entity = (GetMyselfModel) msg.obj;
				if (entity.retcode == 0 && entity.mUserInfoModel != null) {
					LoginActivity.setAliasAndTags(context, entity.mUserInfoModel.uin, mgr_user,
							mgr_alarm, mgr_case_alarm, entity.mUserInfoModel);
					user = mgr_user.getUser();
					doUpdateInfo();
				} else if (Config.re_login_code == entity.retcode
						|| Config.token_invalid_code == entity.retcode) {
					ConfigUtil.showToastCenter(context, getString(R.string.dlg_re_login));
					ConfigUtil.goActivtiy(context, LoginActivity.class, null);
				} else if (!ConfigUtil.isEmpty(entity.msg)) {
					ConfigUtil.showToastCenter(context, entity.msg);
				}
			}
		}, params, BaseHandlerUI.UserInfoService_getMyself_code);
		mController.execute(mUIAsnTask);
	}

	/**
	 * 取到自己的资料后调用，子类据此刷新页面或跳转
	 */
	protected void doUpdateInfo() {
	}

	/**
	 * 分享到指定平台；分享 SDK 在此只是占位，直接当作分享完成
	 */
	protected void shareContent(SHARE_MEDIA media, String url) {
		doAfterShare();
	}

	/**
	 * 分享完成后调用
	 */
	protected void doAfterShare() {
	}

	/**
	 * 告诉服务器分享了（id 为动态 id，type 1 动态、2 应用），并提示获得的奖励
	 */
	protected void share(int id, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", id);
		map.put("type", type);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		params.add(new BasicNameValuePair("api", "api.ShareService.share"));
		params.add(new BasicNameValuePair("sign", new MD5().getMD5ofStr(Config.pre_base_params_name)));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1 || msg.obj == null) {
					return;
				}
				BaseModel entity = (BaseModel) msg.obj;
				if (entity.retcode == 0) {
					CustomeDlg share_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_SHARE_SUCCESS);
					share_dlg.content_str = "+" + entity.num;
					share_dlg.show();
				} else if (Config.re_login_code == entity.retcode
						|| Config.token_invalid_code == entity.retcode) {
					ConfigUtil.showToastCenter(context, getString(R.string.dlg_re_login));
					ConfigUtil.goActivtiy(context, LoginActivity.class, null);
				} else if (!ConfigUtil.isEmpty(entity.msg)) {
					ConfigUtil.showToastCenter(context, entity.msg);
				}
			}
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	/**
	 * 定位回调：成功时记下经纬度并调用 locDo，失败时调用 locErrDo
	 */
	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		if (error == TencentLocation.ERROR_OK) {
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			locDo();
		} else {
			locErrDo();
		}
	}

	protected void locDo() {
	}

	protected void locErrDo() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDlg();
		if (mgr_user != null) {
			mgr_user.closeDB();
		}
		if (mgr_alarm != null) {
			mgr_alarm.closeDB();
		}
		if (mgr_case_alarm != null) {
			mgr_case_alarm.closeDB();
		}
	}
}
