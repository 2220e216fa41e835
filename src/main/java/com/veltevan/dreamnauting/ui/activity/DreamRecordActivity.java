/*
 * Shows the user's sign-in record and a paged list of FunModel entries fetched from the
 * HomeService funList API. initWidget fills the header from user.mUserInfoSignModel and binds the
 * list view to an adapter over the shared list field. initContent then sends the first request.
 * Each reply appends to list, moves start to the server's next_start and turns pull-to-load on or
 * off, so start and list together hold the paging state. The top-right button opens a share dialog
 * whose icons call shareContent.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.GetFunListModel;
import com.veltevan.dreamnauting.app.db.model.detail.FunModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.adapter.FunListAdapter;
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

public class DreamRecordActivity extends BaseActivity {
	
	TextView date_txt;
	TextView txt01;
	TextView txt02;
	TextView txt03;
	
	private FunListAdapter mFunListAdapter;
	/**
	 * Backing data for mFunListAdapter; the adapter is built over this same instance, so replies
	 * change it in place and then call notifyDataSetChanged.
	 */
	private List<FunModel> list = new ArrayList<FunModel>();
	/**
	 * Paging cursor sent as "start"; 0 asks for the first page, which makes the reply handler
	 * replace the list rather than append to it.
	 */
	long start;
	
	/**
	 * Created only when the share button is tapped; the platform icon cases dismiss it, so they
	 * need that tap to have happened first.
	 */
	CustomeDlg share_dlg;
	CustomeDlg share_success_dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_dream_record,R.string.title_dream_record);
	}

	@Override
    protected void initWidget() {
		super.initWidget();
		
		right_view = (ImageView)findViewById(R.id.right_view);
		right_view.setImageResource(R.drawable.share_btn_drawable);
		// The dark theme swaps in a different share icon; otherwise the default icon set just
		// above stays.
		if(user.mUserInfoSettingsModel.theme == Config.BLACK)
			right_view.setImageResource(R.drawable.share_btn_black_drawable);
		right_view.setOnClickListener(this);
		
		date_txt = (TextView)findViewById(R.id.date_txt);
		txt01 = (TextView)findViewById(R.id.txt01);
		txt02 = (TextView)findViewById(R.id.txt02);
		txt03 = (TextView)findViewById(R.id.txt03);
		
		// The header is filled once from the sign model already held by user; it is not refreshed
		// by later list requests.
		date_txt.setText(ConfigUtil.formatDateWeek(user.mUserInfoSignModel.recnt_time));
		txt01.setText("早起排名\nNO."+user.mUserInfoSignModel.recnt_rank);
		txt02.setText("连续签到\n"+user.mUserInfoSignModel.cont_num+"天");
		txt03.setText("累计签到\n"+user.mUserInfoSignModel.cumu_num+"次");
		
		mFunListAdapter = new FunListAdapter(context,list,this);
        
        xlistview = (XListView) findViewById(R.id.xlistview);
        // Both pulls start disabled; pull-to-load is switched on only by a reply with have_next,
        // and pull-to-refresh is never enabled here.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(false);
        xlistview.setXListViewListener(this);
        xlistview.setAdapter(mFunListAdapter);
	}
	
	@Override
    protected void initContent(int txt_id) {
		super.initContent(txt_id);
		
		funList();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// These icons belong to the share dialog, which was given this activity as its
			// listener; each closes the dialog and shares the same user-specific link to a
			// different platform.
			case R.id.wx_img:
				share_dlg.dismiss();
				shareContent(SHARE_MEDIA.WEIXIN_CIRCLE,"http://www.app.example/shareuserup?uin="+user.uin);
				break;
			case R.id.sina_img:
				share_dlg.dismiss();
				shareContent(SHARE_MEDIA.SINA,"http://www.app.example/shareuserup?uin="+user.uin);
				break;
			case R.id.qzone_img:
				share_dlg.dismiss();
				shareContent(SHARE_MEDIA.QZONE,"http://www.app.example/shareuserup?uin="+user.uin);
				break;
			case R.id.right_view:
				// A new dialog is built on every tap and replaces the previous one in the field.
				share_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_SHARE,this);
				share_dlg.show();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void doAfterShare() {
		super.doAfterShare();
		share(-1, 2);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Resets paging so that funList asks for the first page again.
		list.clear();
		start = 0;
		funList();
	}
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// Sends the start left by the last reply; for example, a reply with next_start 20 makes
		// this request go out with start=20.
		funList();
	}
	
	private void funList() {
		Map<String, Object> params = new HashMap<String, Object>();
		// start and offset are packed into one JSON string under the "data" key, next to the base
		// parameters that initBaseParams adds.
		params.put("start", start);
		params.put("offset", Config.offset);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		initBaseParams(nvps);
		nvps.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(params)));
		MD5 md5 =new MD5();
		String prestr="tokenvdevice_typedevice_idapp_versiondataapi";
		String sign=md5.getMD5ofStr(prestr);
		nvps.add(new BasicNameValuePair("api", "api.HomeService.funList"));
		nvps.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetFunListModel entity =(GetFunListModel)msg.obj;
							if(entity.retcode == 0){
								// A first-page reply replaces whatever the list held, so a refresh
								// never shows old and new rows together.
								if(start == 0)
									list.clear();
								if(!ConfigUtil.isEmpty(entity.fun_list)){
									list.addAll(entity.fun_list);
								}
								// The server decides whether more pages exist; pull-to-load stays
								// enabled only while it reports have_next.
								if(entity.have_next){
									start=entity.next_start;
									xlistview.setPullLoadEnable(true);
								}else{
									xlistview.setPullLoadEnable(false);
								}
								if (null == mFunListAdapter) {
									mFunListAdapter = new FunListAdapter(context,list,DreamRecordActivity.this);
						        } else {
						        	mFunListAdapter.notifyDataSetChanged();
						        }
							}else if(Config.re_login_code == entity.retcode || Config.token_invalid_code == entity.retcode){
								ConfigUtil.goActivtiyForResult(context,LoginActivity.class,null);
							}else {
								if (!ConfigUtil.isEmpty(entity.msg)) {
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
				// onLoad runs after every message, whatever its type or outcome.
				onLoad();
			}
		}, nvps, BaseHandlerUI.HomeService_funList_code);
		mController.execute(mUIAsnTask);
	}
}
