/*
 * A screen that loads the warn layout with the about title string and otherwise keeps every
 * behaviour of BaseActivity unchanged.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.veltevan.dreamnauting.R;

public class WarnActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_warn, R.string.title_about);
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
