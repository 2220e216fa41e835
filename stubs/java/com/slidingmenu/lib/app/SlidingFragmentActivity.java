package com.slidingmenu.lib.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the old SlidingMenu library's SlidingFragmentActivity (package
 * com.slidingmenu.lib.app), which no registry serves. Own code, with only what the app calls: a
 * support-v4 FragmentActivity whose window holds a {@link SlidingMenu}; the screen's content view
 * goes above, the behind content view goes into the menu behind it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = new SlidingMenu(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	/**
	 * The platform's Activity hands a layout's fragment tags to its own fragment manager; the
	 * support FragmentActivity of this era only takes them through the older one-level call, so
	 * pass them on, and a layout's support fragments land in getSupportFragmentManager().
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}
}
