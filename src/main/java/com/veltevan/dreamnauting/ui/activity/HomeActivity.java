/*
 * Hosts the app's main screen: a bottom bar of three tabs that switch among three fragments from
 * the layout, a left sliding menu, and title-bar buttons. onCreate builds the widgets and then
 * sends two signed requests through Controller: a version check and a mobile-number upload. The
 * version-check reply comes back on a Handler and may start UpdateManager. A receiver registered
 * in initWidget and unregistered in onDestroy toggles a warning badge or repaints the theme. The
 * visible-tab index cur_p is shared by the tab click listener and initTheme, so both choose which
 * tab icon looks selected.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.NautingApp;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.CheckAppVersionModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.Controller;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.http.UpdateManager;
import com.veltevan.dreamnauting.ui.fragment.MenuFragment;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extending SlidingFragmentActivity provides getSlidingMenu and setBehindContentView. The
 * activity's own onClick serves only the title-bar buttons; the tabs use botClick.
 */
public class HomeActivity extends SlidingFragmentActivity implements OnClickListener {
	private RadioGroup bottomRg;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	ImageView right_view;
	private ImageView rbOne_img,rbTwo_img,rbThree_img;
	private ImageView warn_img;
	/**
	 * Holds the three tab fragments in tab order, so an index here equals the cur_p value of that
	 * tab.
	 */
	private Fragment[] mFragments;
	private MessageReceiver mMessageReceiver;
	/**
	 * Each tap builds a transaction that hides all three fragments, shows the tapped one and
	 * commits. It then sets the tapped tab's selected icon for the current theme and the other two
	 * icons from the THEME_TAB arrays. For example, with theme 1 a tap on rbTwo sets cur_p to 1,
	 * shows fragment 1 and gives rbOne_img THEME_TAB_01[0]. Unlike initTheme, this path has no try
	 * block.
	 */
	OnClickListener botClick = new OnClickListener() {
         @Override
         public void onClick(View v) {
                 fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0])
                 .hide(mFragments[1]).hide(mFragments[2]);
                // The theme is read on every tap, so a changed theme applies to the next tap. It
                // is used as theme-1, so values start at 1 and must not exceed the THEME_TAB array
                // lengths, or the lookup throws.
                int theme = ConfigUtil.getUserInfo(context).mUserInfoSettingsModel.theme;
                 switch (v.getId()) {
                 case R.id.rbOne:
                     right_view.setVisibility(View.GONE);
                     cur_p = 0;
                     fragmentTransaction.show(mFragments[0]).commit();
                     rbOne_img.setImageResource(R.drawable.tab_home_s);
                     rbTwo_img.setImageResource(R.drawable.tab_02_drawable);
                     rbThree_img.setImageResource(R.drawable.tab_03_drawable);
                	 switch (theme) {
                	 case Config.ORANGE:
                		 rbOne_img.setImageResource(R.drawable.tab_home_s);
                		 break;
                	 case Config.FEN:
                		 rbOne_img.setImageResource(R.drawable.tab_home_fen_s);
                		 break;
                	 case Config.QING:
                		 rbOne_img.setImageResource(R.drawable.tab_home_qing_s);
                		 break;
                	 case Config.BLACK:
                		 rbOne_img.setImageResource(R.drawable.tab_home_black_s);
                		 break;
                	 }
                	 rbTwo_img.setImageResource(Config.THEME_TAB_02[theme-1]);
                	 rbThree_img.setImageResource(Config.THEME_TAB_03[theme-1]);
                     break;
                 case R.id.rbTwo:
                     // The add button on the right is visible only while the second tab is shown.
                     right_view.setVisibility(View.VISIBLE);
                     cur_p = 1;
                     fragmentTransaction.show(mFragments[1]).commit();
                     switch (theme) {
                	 case Config.ORANGE:
                		 rbTwo_img.setImageResource(R.drawable.tab_sub_s);
                		 break;
                	 case Config.FEN:
                		 rbTwo_img.setImageResource(R.drawable.tab_sub_fen_s);
                		 break;
                	 case Config.QING:
                		 rbTwo_img.setImageResource(R.drawable.tab_sub_qing_s);
                		 break;
                	 case Config.BLACK:
                		 rbTwo_img.setImageResource(R.drawable.tab_sub_black_s);
                		 break;
                	 }
                	 rbOne_img.setImageResource(Config.THEME_TAB_01[theme-1]);
                	 rbThree_img.setImageResource(Config.THEME_TAB_03[theme-1]);
                     break;
                 case R.id.rbThree:
                     right_view.setVisibility(View.GONE);
                     cur_p = 2;
                     // Opening the third tab hides the badge that MessageReceiver shows on
                     // NOTICE_TRACE_MSG_RECEIVE.
                     warn_img.setVisibility(View.GONE);
                     fragmentTransaction.show(mFragments[2]).commit();
                     switch (theme) {
                	 case Config.ORANGE:
                		 rbThree_img.setImageResource(R.drawable.tab_trace_s);
                		 break;
                	 case Config.FEN:
                		 rbThree_img.setImageResource(R.drawable.tab_trace_fen_s);
                		 break;
                	 case Config.QING:
                		 rbThree_img.setImageResource(R.drawable.tab_trace_qing_s);
                		 break;
                	 case Config.BLACK:
                		 rbThree_img.setImageResource(R.drawable.tab_trace_black_s);
                		 break;
                	 }
                	 rbOne_img.setImageResource(Config.THEME_TAB_01[theme-1]);
                	 rbTwo_img.setImageResource(Config.THEME_TAB_02[theme-1]);
                     break;
                 }
         }
 };
	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Sample rows that GetDataTask returns from its background step.
	 */
	private String[] mStrings = {"Abbaye de Belloc", "Abbaye du Mont des Cats", "Abertam", "Abondance", "Ackawi",
            "Acorn", "Adelost", "Affidelice au Chablis", "Afuega'l Pitu", "Airag", "Airedale", "Aisy Cendre",
            "Allgauer Emmentaler", "Abbaye de Belloc", "Abbaye du Mont des Cats", "Abertam", "Abondance", "Ackawi",
            "Acorn", "Adelost", "Affidelice au Chablis", "Afuega'l Pitu", "Airag", "Airedale", "Aisy Cendre",
            "Allgauer Emmentaler"};
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	protected UserDBManager mgr_user;
	protected Activity context;
	/**
	 * Item IDs that onOptionsItemSelected compares with item.getItemId().
	 */
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	protected MenuFragment mLeftFragment;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mgr_user != null) {
			mgr_user.closeDB();
		}
		// Pairs with registerReceiver in initWidget. Android throws IllegalArgumentException when
		// a receiver that was never registered is unregistered.
		unregisterReceiver(mMessageReceiver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned first because UserDBManager, initWidget and both request methods
		// read it.
		context = this;
		mgr_user = new UserDBManager(context);
		setContentView(R.layout.activity_home);
		initWidget();
		// Sends the installed version name with device type "1". The reply reaches
		// checkAppVersion_handler.
		checkAppVersion(ConfigUtil.getVersionName(context), "1");
		// Passes no handler, so its reply is not handled by this activity.
		uploadMobile();
	}
	protected void initWidget() {
		NautingApp.getInstance().addActivity(context);
        mMessageReceiver =new MessageReceiver();
        IntentFilter mFilter = new IntentFilter();
        // For ordered broadcasts, receivers with higher priority get the intent earlier.
        mFilter.setPriority(1000);
        mFilter.addAction(Config.NOTICE_TRACE_MSG_RECEIVE);
        mFilter.addAction(Config.NOTICE_THEME_CHANGE);
    	registerReceiver(mMessageReceiver, mFilter);
		warn_img = (ImageView) findViewById(R.id.warn_img); 
		right_view = (ImageView) findViewById(R.id.right_view); 
		right_view.setImageResource(R.drawable.add_btn); 
		right_view.setVisibility(View.GONE);
		right_view.setOnClickListener(this);
		// If the layout lacks title_txt or left_view, the resulting exception is caught and setup
		// continues.
		try {
			((TextView) findViewById(R.id.title_txt)).setText(R.string.app_name);
			findViewById(R.id.left_view).setOnClickListener(this);
		} catch (Exception e) {
		}
		setBehindContentView(R.layout.menu_frame_left);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// Integer arithmetic: (width * 1) / 3, so a 1080-pixel-wide window gives an offset of 360.
		sm.setBehindOffset(ConfigUtil.getWindowW(this) * 1/3);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mLeftFragment = new MenuFragment();
		getSlidingMenu().setMenu(R.layout.menu_frame_left);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		// Puts a MenuFragment into the menu_frame_left container that the calls above set as the
		// behind view.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_left, mLeftFragment)
				.commit();
		
		mFragments = new Fragment[3] ;
		fragmentManager = getSupportFragmentManager();
		// The tab fragments come from activity_home by ID rather than being created here.
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_main);
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragement_sub);
		mFragments[2]= fragmentManager.findFragmentById(R.id.fragement_trace);
		
		// The starting state is all three hidden and the first shown, which matches cur_p's
		// default of 0.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1])
				.hide(mFragments[2]);
		fragmentTransaction.show(mFragments[0]).commit();
		setFragmentIndicator();
		rbOne_img=(ImageView) findViewById(R.id.rbOne_img);
		rbTwo_img=(ImageView) findViewById(R.id.rbTwo_img);
		rbThree_img=(ImageView) findViewById(R.id.rbThree_img);
		// Runs after the three tab image views are looked up, because initTheme writes to them.
		initTheme();
	}
	/**
	 * Colors the title bar from THEME_COLOR[theme-1] and sets the tab icons for the tab in cur_p.
	 * Any exception, such as a theme out of range, is swallowed and the screen keeps its previous
	 * look. It is called from initWidget and again on each NOTICE_THEME_CHANGE broadcast.
	 */
	private void initTheme() {
		try {
			int theme = ConfigUtil.getUserInfo(context).mUserInfoSettingsModel.theme;
			View title_bar = findViewById(R.id.title_bar_bg);
			title_bar.setBackgroundColor(getResources().getColor(Config.THEME_COLOR[theme-1]));
			// Only the tab at cur_p gets the theme's selected icon; the other two get the plain
			// icons for that theme.
			switch (cur_p) {
			case 0:
				 switch (theme) {
            	 case Config.ORANGE:
            		 rbOne_img.setImageResource(R.drawable.tab_home_s);
            		 break;
            	 case Config.FEN:
            		 rbOne_img.setImageResource(R.drawable.tab_home_fen_s);
            		 break;
            	 case Config.QING:
            		 rbOne_img.setImageResource(R.drawable.tab_home_qing_s);
            		 break;
            	 case Config.BLACK:
            		 rbOne_img.setImageResource(R.drawable.tab_home_black_s);
            		 break;
            	 }
	        	 rbTwo_img.setImageResource(Config.THEME_TAB_02[theme-1]);
	        	 rbThree_img.setImageResource(Config.THEME_TAB_03[theme-1]);
				break;
			case 1:
				switch (theme) {
            	 case Config.ORANGE:
            		 rbTwo_img.setImageResource(R.drawable.tab_sub_s);
            		 break;
            	 case Config.FEN:
            		 rbTwo_img.setImageResource(R.drawable.tab_sub_fen_s);
            		 break;
            	 case Config.QING:
            		 rbTwo_img.setImageResource(R.drawable.tab_sub_qing_s);
            		 break;
            	 case Config.BLACK:
            		 rbTwo_img.setImageResource(R.drawable.tab_sub_black_s);
            		 break;
            	 }
	        	 rbOne_img.setImageResource(Config.THEME_TAB_01[theme-1]);
	        	 rbThree_img.setImageResource(Config.THEME_TAB_03[theme-1]);
				break;
			case 2:
				switch (theme) {
            	 case Config.ORANGE:
            		 rbThree_img.setImageResource(R.drawable.tab_trace_s);
            		 break;
            	 case Config.FEN:
            		 rbThree_img.setImageResource(R.drawable.tab_trace_fen_s);
            		 break;
            	 case Config.QING:
            		 rbThree_img.setImageResource(R.drawable.tab_trace_qing_s);
            		 break;
            	 case Config.BLACK:
            		 rbThree_img.setImageResource(R.drawable.tab_trace_black_s);
            		 break;
            	 }
				 rbOne_img.setImageResource(Config.THEME_TAB_01[theme-1]);
	        	 rbTwo_img.setImageResource(Config.THEME_TAB_02[theme-1]);
				break;
			}
		} catch (Exception e) {
		}
	}
	private void setFragmentIndicator() {
		// The tabs use botClick instead of the activity's onClick.
		findViewById(R.id.rbOne).setOnClickListener(botClick);
		findViewById(R.id.rbTwo).setOnClickListener(botClick);
		findViewById(R.id.rbThree).setOnClickListener(botClick);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			((SlidingFragmentActivity) context).showMenu();
			break;
		case R.id.right_view:
			// The add button opens PublicCaseActivity.
			ConfigUtil.goActivtiy(context, PublicCaseActivity.class, null);
			break;
		default:
			break;
		}
	}
	/**
	 * doInBackground sleeps one second off the UI thread and returns mStrings; an interrupt cuts
	 * the wait short. onPostExecute runs on the UI thread, where it puts a row at the front of
	 * mListItems, refreshes the adapter and ends the pull-to-refresh state.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return mStrings;
		}
		@Override
		protected void onPostExecute(String[] result) {
			mListItems.addFirst("Added after refresh...");
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Config.NOTICE_TRACE_MSG_RECEIVE.equals(intent.getAction())) {
				// The badge is shown unless the intent carries not_show_warn set to true, because
				// a missing extra reads as false.
				if (intent.getBooleanExtra("not_show_warn", false)) {
					warn_img.setVisibility(View.GONE);
				}else {
					warn_img.setVisibility(View.VISIBLE);
				}
			}else if (Config.NOTICE_THEME_CHANGE.equals(intent.getAction())) {
				// Repaints the title bar and the tab icons after a theme change.
				initTheme();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Moves the task to the background instead of finishing, so the activity and its
			// selected tab survive the Back key.
			moveTaskToBack(true);
			
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// This cast assumes the menu was opened from an AdapterView; any other ContextMenuInfo
		// throws ClassCastException.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		menu.add("Item 1");
		menu.add("Item 2");
		menu.add("Item 3");
		menu.add("Item 4");

		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only IDs 0 to 3 act here. Every item is then passed to super, whose result is returned.
		switch (item.getItemId()) {
		case MENU_MANUAL_REFRESH:
			new GetDataTask().execute();
			mPullRefreshListView.setRefreshing(false);
			break;
		case MENU_DISABLE_SCROLL:
			mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView
					.isScrollingWhileRefreshingEnabled());
			break;
		case MENU_SET_MODE:
			// Toggles the mode: BOTH becomes PULL_FROM_START, and any other mode becomes BOTH.
			mPullRefreshListView
					.setMode(mPullRefreshListView.getMode() == Mode.BOTH ? Mode.PULL_FROM_START
							: Mode.BOTH);
			break;
		case MENU_DEMO:
			mPullRefreshListView.demo();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause calls pair up to time how long this screen is
		// shown.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 公共参数（如不需要某些参数时，可在其子类中被覆盖掉）
	 * 
	 * @param params
	 */
	protected void initBaseParams(List<NameValuePair> params) {
		// Every request here starts with these four pairs, in this order: v, device_type,
		// device_id and app_version.
		params.add(new BasicNameValuePair("v", "1"));
		params.add(new BasicNameValuePair("device_type", "1"));
		params.add(new BasicNameValuePair("device_id", ConfigUtil.getImei(context)));
		params.add(new BasicNameValuePair("app_version", ConfigUtil.getVersionName(context)));
	}
	private void uploadMobile() {
		// The raw map is turned into JSON by ConfigUtil.getJsonStr and sent as the "data"
		// parameter.
		Map map = new HashMap();
		map.put("mobiles", SharedPreferencesUtil.getLoginMobile(context));
		List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		// The sign is the MD5 of this literal string alone; no parameter values go into it, so it
		// is the same on every call.
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		// "api" names the remote method, and the request code given to UIAsnTask tells which
		// response type it carries.
		params.add(new BasicNameValuePair("api", "api.SystemMsgService.uploadMobile"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(null,
				params, BaseHandlerUI.SystemMsgService_uploadMobile_code);
		Controller.getInstance().execute(mUIAsnTask);
	}
	/**
	 * Builds the same parameter layout as uploadMobile, with app_version and device_type inside
	 * the JSON data. Unlike uploadMobile, it routes the result to checkAppVersion_handler.
	 */
	private void checkAppVersion(String app_version,String device_type) {
		Map map = new HashMap();
		map.put("app_version", app_version);
		map.put("device_type", device_type);
		List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.SystemMsgService.checkAppVersion"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(checkAppVersion_handler,
				params, BaseHandlerUI.SystemMsgService_checkAppVersion_code);
		Controller.getInstance().execute(mUIAsnTask);
	}
	/**
	 * Index of the visible tab, from 0 to 2 and 0 by default. botClick writes it and initTheme
	 * reads it.
	 */
	int  cur_p;
/**
 * Handles only TASK_NOTIFY_RETURN_DATA messages whose obj is not null; other what values are
 * ignored.
 */
private Handler checkAppVersion_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
				if (msg.obj != null) {
					try {
						CheckAppVersionModel entity = (CheckAppVersionModel) msg.obj;
						// A retcode of 0 with newest false leads to upVersion, passing on
						// is_update and downurl. Other retcodes lead to no further action here.
						if (entity.retcode==0) {
							if (!entity.newest) {
								upVersion(entity.is_update, entity.downurl);
							}
						}else {
							int code = entity.retcode;
						}
					} catch (Exception e) {
						// A failed cast or another error in the update path is printed and not
						// shown to the user.
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};
	/**
	 * Gives UpdateManager the app name under "name" and the download address under "url". The
	 * server's is_update value is passed unchanged to checkUpdate.
	 */
	private void upVersion(int flag, String downurl) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("name", getString(R.string.app_name));
		hashMap.put("url", downurl);
		UpdateManager manager = new UpdateManager(this, hashMap);
		manager.checkUpdate(flag);
	}
}
