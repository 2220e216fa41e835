package com.veltevan.dreamnauting.http;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;

import java.util.HashMap;

/**
 * 版本更新：在更新对话框（102）里提示新版本，确定后用浏览器打开下载地址
 * info 里 name 为应用名，url 为下载地址
 */
public class UpdateManager implements View.OnClickListener {

	private Activity context;
	private HashMap<String, String> info;
	private CustomeDlg update_dlg;

	public UpdateManager(Activity context, HashMap<String, String> info) {
		this.context = context;
		this.info = info;
	}

	/**
	 * @param flag 服务端的 is_update
	 */
	public void checkUpdate(int flag) {
		update_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_UPDATE, this);
		update_dlg.content_str = context.getString(R.string.base_update_content, info.get("name"));
		update_dlg.show();
	}

	@Override
	public void onClick(View v) {
		update_dlg.dismiss();
		if (v.getId() == R.id.sure_btn) {
			String url = info.get("url");
			if (url != null && url.length() > 0) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
	}
}
