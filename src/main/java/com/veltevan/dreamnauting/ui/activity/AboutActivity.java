/*
 * Shows the about screen: onCreate passes the layout and title to initParams, initWidget finds the
 * version label, and initContent fills it with the app's version name after a "v".
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.utils.ConfigUtil;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity  {

	private TextView version_txt;//版本编号
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_about, R.string.title_about);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
        version_txt=(TextView)findViewById(R.id.version_txt);
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		// A version name of 2.1 is shown as "v2.1".
		version_txt.setText("v" + ConfigUtil.getVersionName(context));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	
	 
}
