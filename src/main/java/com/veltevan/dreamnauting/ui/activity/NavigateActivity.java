package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

/**
 * 首次启动的引导页：看完后记下已引导，进入注册
 */
public class NavigateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_navigate, -1);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		findViewById(R.id.start_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.start_btn:
			SharedPreferencesUtil.saveUseGuard(context, true);
			ConfigUtil.goActivtiy(context, RegistActivity.class, null);
			finish();
			break;
		}
	}
}
