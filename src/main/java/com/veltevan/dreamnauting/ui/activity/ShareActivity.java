/*
 * Opens a share dialog as soon as the widgets are set up. Each of its three icons dismisses the
 * dialog and passes the same link to shareContent, with the WEIXIN_CIRCLE, SINA or QZONE target.
 * Once sharing completes, doAfterShare calls share(-1, 2).
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareActivity extends BaseActivity {

	CustomeDlg share_dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_share, R.string.title_share);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		// The activity is passed as the dialog's click listener, so icon taps arrive in onClick
		// below.
		share_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_SHARE,this);
		share_dlg.show();
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wx_img:
			share_dlg.dismiss();
			shareContent(SHARE_MEDIA.WEIXIN_CIRCLE, "www.sharesite.example");
			break;
		case R.id.sina_img:
			share_dlg.dismiss();
			shareContent(SHARE_MEDIA.SINA, "www.sharesite.example");
			break;
		case R.id.qzone_img:
			share_dlg.dismiss();
			shareContent(SHARE_MEDIA.QZONE, "www.sharesite.example");
			break;
		
		
		}
	}

	@Override
	protected void doAfterShare() {
		super.doAfterShare();
		share(-1, 2);
	}
	
}
