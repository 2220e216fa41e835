/*
 * Lists other users ranked by sign-in relative to the current user, fetched page by page from the
 * HomeService signFdRankList API. It also lets the user post a comment to a listed user through
 * the fun API. The type extra selects the title and is sent with each list request; each reply
 * appends rows to list and advances start. Tapping a row's option text stores its index in list_p
 * and opens a dialog. The sure button and the fun reply later use that index to reach the same
 * row.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetRankListModel;
import com.veltevan.dreamnauting.app.db.model.detail.RankInfoModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.adapter.RankListAdapter;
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

public class FdRankActivity extends BaseActivity {
	
	private RankListAdapter mRankListAdapter;
    private XListView xlistview; 
    private List<RankInfoModel> list = new ArrayList<RankInfoModel>();
	/**
	 * Paging cursor sent as "start"; reset to 0 by onRefresh and moved to next_start by each reply
	 * that has more pages.
	 */
	long start;
	
	CustomeDlg sign_dlg;
	CustomeDlg laugh_dlg;
	CustomeDlg receive_laugh_dlg;
	
	/**
	 * Row index of the last tapped option; it is read again after the dialog's sure button and
	 * when the fun reply arrives, so it must still point at the same row then.
	 */
	int list_p;
	/**
	 * Read from the "type" extra and stays 0 when there are no extras; 1 selects the first title
	 * in initContent, and any other value selects the second.
	 */
	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
	 	}
		initParams(R.layout.activity_signin,R.string.title_sinin);
	}

	@Override
    protected void initWidget() {
		super.initWidget();
		
        xlistview = (XListView) findViewById(R.id.xlistview);
        xlistview.setPullLoadEnable(false);
        // Pull-to-refresh is on from the start; pull-to-load is enabled only after a reply reports
        // have_next.
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(this);
        
        mRankListAdapter = new RankListAdapter(context,list,this);
        // The adapter is given the current user's uin along with the shared list.
        mRankListAdapter.uin=user.uin;
        xlistview.setAdapter(mRankListAdapter);
	}
	
	@Override
    protected void initContent(int txt_id) {
		super.initContent(txt_id);
		if(this.type == 1)
			title_txt.setText("比我早起的人");
		else
			title_txt.setText("比我晚起的人");
		signFdRankList(type);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.option_txt:
			list_p = (Integer)v.getTag();
			// type is stamped on rows by the reply handler. Rows of type 1 open the receive dialog
			// only when they already carry fun_content. All other rows open the comment dialog
			// only while fun_content is still empty, so a row that already has a comment ignores
			// the tap.
			if(list.get(list_p).type==1){
				if(!ConfigUtil.isEmpty(list.get(list_p).fun_content)){
					receive_laugh_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_RECEIVE_LAUGH,FdRankActivity.this);
					receive_laugh_dlg.mUserInfoModel = list.get(list_p).mUserInfoModel;
					receive_laugh_dlg.show();
				}
			}else{
				if(ConfigUtil.isEmpty(list.get(list_p).fun_content)){
					laugh_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_LAUGH,FdRankActivity.this);
					laugh_dlg.mUserInfoModel = list.get(list_p).mUserInfoModel;
					laugh_dlg.content_str = list.get(list_p).fun_content;
					laugh_dlg.show();
				}
			}
			break;
		case R.id.sure_btn:
			// Blank or whitespace-only text shows a toast and leaves the dialog open; the trimmed
			// text is what gets sent.
			if(ConfigUtil.isEmpty(laugh_dlg.comment_edit.getText().toString().trim())){
				ConfigUtil.showToastCenter(context, "请填写嘲笑内容");
				return;
			}
			laugh_dlg.dismiss();
			// The progress dialog shown here is dismissed in fun's reply handler.
			showProgressDlg();
			fun(list.get(list_p).mUserInfoModel.uin,laugh_dlg.comment_edit.getText().toString().trim());
			break;
		case R.id.avatar_img:
			// The avatar's tag holds the user's uin, which is passed to MemberHomeActivity as
			// "fuin".
			int uin = (Integer)v.getTag();
			Bundle mBundle = new Bundle();
			mBundle.putInt("fuin", uin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class, mBundle);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// The reply handler only appends, so the list must be emptied here before the first page
		// is requested again.
		list.clear();
		mRankListAdapter.notifyDataSetChanged();
		start = 0;
		signFdRankList(type);
	}
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		signFdRankList(type);
	}
	
	/**
	 * The parameter shadows the type field; every caller passes that field, so both hold the same
	 * value.
	 */
	private void signFdRankList(int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("start", start);
		params.put("offset", Config.offset);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		initBaseParams(nvps);
		nvps.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(params)));
		MD5 md5 =new MD5();
		String prestr="tokenvdevice_typedevice_idapp_versiondataapi";
		String sign=md5.getMD5ofStr(prestr);
		nvps.add(new BasicNameValuePair("api", "api.HomeService.signFdRankList"));
		nvps.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetRankListModel entity =(GetRankListModel)msg.obj;
							if(entity.retcode == 0){
								// Types 1 and 2 are copied onto each row so that onClick can tell
								// rows apart. A null rank_list throws here or in addAll, is caught
								// below, and leaves the list unchanged.
								if(type==1 || type==2){
									for(RankInfoModel mRankInfoModel :entity.rank_list)
										mRankInfoModel.type=type;
								}
								list.addAll(entity.rank_list);
								if(entity.have_next){
									start=entity.next_start;
									xlistview.setPullLoadEnable(true);
								}else{
									xlistview.setPullLoadEnable(false);
								}
								if (null == mRankListAdapter) {
									mRankListAdapter = new RankListAdapter(context,list,FdRankActivity.this);
						        } else {
						        	 mRankListAdapter.notifyDataSetChanged();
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
		}, nvps, BaseHandlerUI.HomeService_signFdRankList_code);
		mController.execute(mUIAsnTask);
	}
	
	/**
	 * content is final so that the reply handler can store it on the row at list_p once the server
	 * accepts it.
	 */
	private void fun(int fuin, final String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fuin", fuin);
		params.put("content", content);
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		initBaseParams(nvps);
		nvps.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(params)));
		MD5 md5 =new MD5();
		String prestr="tokenvdevice_typedevice_idapp_versiondataapi";
		String sign=md5.getMD5ofStr(prestr);
		nvps.add(new BasicNameValuePair("api", "api.HomeService.fun"));
		nvps.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					// The progress dialog is dismissed only for the data message, before the reply
					// is checked.
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity =(BaseModel)msg.obj;
							if(entity.retcode == 0){
								// Storing the text locally marks the row as commented on, so
								// tapping its option no longer opens the comment dialog for rows
								// not of type 1.
								list.get(list_p).fun_content = content;
								mRankListAdapter.notifyDataSetChanged();
							}else if(Config.re_login_code == entity.retcode || Config.token_invalid_code == entity.retcode){
								// Session errors here open LoginActivity with goActivtiy, and the
								// result is not awaited.
								ConfigUtil.goActivtiy(context,LoginActivity.class,null);
							}else{
								if (entity.msg != null) {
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
		}, nvps,19999);
		mController.execute(mUIAsnTask);
	}
}
