/*
 * A ViewPager with only the two standard constructors, so it behaves like ViewPager and can be
 * declared in layout XML by its class name.
 */
package com.veltevan.dreamnauting.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 查看大图用的ViewPager（activity_img_preview 中的 mHackyViewPager）
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
