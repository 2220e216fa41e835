/*
 * Lists system setting entries: three open other screens, one asks before deleting the cache
 * folder, and one asks the server whether a newer app version exists. All clicks go through
 * onClick. The cache entry creates del_cache_dlg, and that dialog's sure_btn click does the
 * deletion. The version entry sends a request whose reply goes to checkAppVersion_handler, which
 * hands any update to UpdateManager.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.CheckAppVersionModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.Controller;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.http.UpdateManager;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.FileUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SystemSettingsActivity extends BaseActivity {
	private TextView txt_01;
	private TextView txt_02;
	private TextView txt_03;
	private TextView txt_04;
	/**
	 * A new dialog is created on each cache-entry click. The sure_btn case dismisses it, so it
	 * must exist before that click arrives.
	 */
	CustomeDlg del_cache_dlg;
	private TextView cache_size_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_system_settings,
				R.string.title_system_settings);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		findViewById(R.id.txt_01).setOnClickListener(this);
		findViewById(R.id.txt_02).setOnClickListener(this);
		findViewById(R.id.txt_03).setOnClickListener(this);
		findViewById(R.id.txt_04).setOnClickListener(this);
		findViewById(R.id.txt_05).setOnClickListener(this);
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.txt_01:
			ConfigUtil.goActivtiy(context, GlobalAlertSettingsActivity.class,
					null);
			break;
		case R.id.txt_02:
			ConfigUtil
					.goActivtiy(context, ThemeSettingsActivity.class, null);
			break;
		case R.id.txt_03:
			del_cache_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog,
					CustomeDlg.DLG_DOUBLE, this);
			del_cache_dlg.content_str = "确定删除缓存吗？";
			del_cache_dlg.show();
			break;
		case R.id.txt_04:
			ConfigUtil.goActivtiy(context, AboutActivity.class, null);
			break;
		case R.id.txt_05:
			showProgressDlg();
			// Sends the installed version name with device_type "1". The progress dialog shown
			// here is dismissed first thing in checkAppVersion_handler.
			checkAppVersion(ConfigUtil.getVersionName(context), "1");
			break;
		case R.id.sure_btn:
			del_cache_dlg.dismiss();
			// The deletion runs inside onClick on the UI thread, after the dialog has been
			// dismissed.
			FileUtil.deleteFolderFile(FileUtil.getCacheDir(), true);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the same base, data, api and sign parameters as the other requests, but runs the task
	 * on the Controller singleton.
	 */
	private void checkAppVersion(String app_version, String device_type) {
		Map map = new HashMap();
		map.put("app_version", app_version);
		map.put("device_type", device_type);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api",
				"api.SystemMsgService.checkAppVersion"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(checkAppVersion_handler, params,
				BaseHandlerUI.SystemMsgService_checkAppVersion_code);
		Controller.getInstance().execute(mUIAsnTask);
	}

	/**
	 * Dismisses the progress dialog for any message. On retcode 0, a false newest flag starts an
	 * update and a true one shows the latest-version toast. Nonzero retcodes show nothing.
	 */
	private Handler checkAppVersion_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDlg();
			switch (msg.what) {
			case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
				if (msg.obj != null) {
					try {
						CheckAppVersionModel entity = (CheckAppVersionModel) msg.obj;
						if (entity.retcode == 0) {
							if (!entity.newest) {
								upVersion(entity.is_update, entity.downurl);
							} else {
								ConfigUtil
										.showToastCenter(
												context,
												getString(R.string.dlg_is_last_version));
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
	};

	/**
	 * Passes the app name and download url to UpdateManager under the keys name and url. flag is
	 * the server's is_update value, passed unchanged to checkUpdate.
	 */
	private void upVersion(int flag, String downurl) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("name", getString(R.string.app_name));
		hashMap.put("url", downurl);
		UpdateManager manager = new UpdateManager(this, hashMap);
		manager.checkUpdate(flag);
	}
}
