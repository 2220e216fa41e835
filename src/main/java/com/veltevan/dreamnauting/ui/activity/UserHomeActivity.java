/*
 * A screen that loads the user home layout and title and otherwise keeps every behaviour of
 * BaseActivity unchanged.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.veltevan.dreamnauting.R;

public class UserHomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_user_home, R.string.title_user_home);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
