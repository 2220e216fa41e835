/*
 * Base for list adapters, holding the page, the shared ImageLoader and two display settings. Both
 * settings show default_avatar while loading, for empty URIs and on failure, and both cache in
 * memory and on disk.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 列表适配器的基类：页面、图片加载器和两种图片显示方式（options 圆形头像，options_img 普通图片）
 */
public abstract class ParentAdapter extends BaseAdapter {
	protected Activity context;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions options;
	protected DisplayImageOptions options_img;

	public ParentAdapter(Activity context) {
		this.context = context;
		mImageLoader = ImageLoader.getInstance();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true);
		// options_img is built before the displayer is set, so it shows images unrounded; the same
		// builder then adds RoundedBitmapDisplayer with Config.round to make options.
		options_img = builder.build();
		options = builder.displayer(new RoundedBitmapDisplayer(Config.round)).build();
	}
}
