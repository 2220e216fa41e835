/*
 * Base fragment that, once attached, opens the user, alarm and event-alarm database managers,
 * loads the current user and that user's alarm, and sets up a shared image loader with
 * rounded-avatar options. Subclasses reuse its progress-dialog helpers, the common request
 * parameters and the list-reload callback, and override the empty click, item-click, refresh and
 * load-more handlers. onDestroy closes the managers, so subclasses must not use them after that.
 */
package com.veltevan.dreamnauting.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.AlarmDBManager;
import com.veltevan.dreamnauting.app.db.CaseAlarmDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.http.Controller;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.ui.widget.XListView;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the click, list-item and pull-to-refresh listener interfaces with empty bodies, so a
 * subclass overrides only the ones it needs.
 */
public class BaseFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,
XListView.IXListViewListener{
	protected Activity context;
	protected XListView xlistview;
	protected CustomeDlg progress_dlg;
	protected DisplayImageOptions options_ty;
	protected DisplayImageOptions options_s;
	protected DisplayImageOptions options_round;
	protected UserDBManager mgr_user;
	protected AlarmDBManager mgr_alarm;
	protected CaseAlarmDBManager mgr_case_alarm;
	//当前用户
	protected UserInfoModel user;
	protected Controller mController;
	//当前闹钟
	protected AlarmModel alarm;
	protected ImageLoader mImageLoader;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// The user is read before the alarm is queried because the alarm is looked up by the
		// user's uin; with no stored user, alarm stays null.
		mgr_user = new UserDBManager(context);
		user = mgr_user.getUser();
		
		mgr_alarm = new AlarmDBManager(context);
		if(user != null){
			alarm =  mgr_alarm.getAlarm(user.uin);
		}
		mgr_case_alarm = new CaseAlarmDBManager(context);
		mController = Controller.getInstance();
		
		 mImageLoader = ImageLoader.getInstance();
		// Avatars show the default avatar while loading, for an empty URI and on failure. They are
		// cached in memory and on disk, then drawn with corners rounded by Config.round.
		options_round = new DisplayImageOptions.Builder()   
	    .showImageOnLoading(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar) 
		.showImageOnFail(R.drawable.default_avatar)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(Config.round))
		.build();
	}
	
	   @Override
        public void onClick(View v) {
		
		}

           /**
            * Appends the four parameters that each request shares to the caller's list; the list
            * is changed in place, so it must be mutable.
            */
           protected void initBaseParams(List<NameValuePair> params){
                 params.add(new BasicNameValuePair("v","1"));
                 params.add(new BasicNameValuePair("device_type","1"));//安卓的device_type是1
                 params.add(new BasicNameValuePair("device_id",ConfigUtil.getImei(context)));
                 params.add(new BasicNameValuePair("app_version", ConfigUtil.getVersionName(context)));
           }
           
           protected void showProgressDlg(){
                 // The dialog is created once and reused; the isShowing check keeps a second call
                 // from showing it twice.
                 if (progress_dlg == null) {
        			progress_dlg = new CustomeDlg(context,
        					R.style.MyNoAnimDialog, CustomeDlg.DLG_PROGRESS);
                  }
           		if (!progress_dlg.isShowing())
           			progress_dlg.show();
           }
           protected void showProgressDlg(boolean cancelable,String content_txt){
               // The text and the cancel-on-touch setting are applied only when the dialog is
               // created. They therefore take effect on the first call after a dismiss, not while
               // a dialog already exists.
               if (progress_dlg == null) {
      			progress_dlg = new CustomeDlg(context,
      					R.style.MyNoAnimDialog, CustomeDlg.DLG_PROGRESS);
      			progress_dlg.content_str = content_txt;
      			progress_dlg.setCanceledOnTouchOutside(cancelable);
                }
         		if (!progress_dlg.isShowing())
         			progress_dlg.show();
           }
           
           protected void dismissProgressDlg(){
                 if (progress_dlg != null && progress_dlg.isShowing()) {
        			progress_dlg.dismiss();
        			// Clearing the field makes the next show call build a new dialog.
        			progress_dlg = null;
                 }
           }
           
           /**
            * Ends both the load-more and refresh states of xlistview and stamps the refresh time;
            * a subclass must assign xlistview before this runs.
            */
           public void onLoad() {
         		xlistview.stopLoadMore();
         		xlistview.stopRefresh();
         		xlistview.setRefreshTime(ConfigUtil.getNowTime());
         	}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
		
		@Override
		public void onRefresh() {
			
		}

		@Override
		public void onLoadMore() {
			
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops pending image loads, then closes each database manager that was opened.
			mImageLoader.stop();
			if (mgr_user != null) {
				mgr_user.closeDB();
			}
			if (mgr_alarm != null) {
				mgr_alarm.closeDB();
			}
			if(mgr_case_alarm != null){
				mgr_case_alarm.closeDB();
			}
		
		}
}
