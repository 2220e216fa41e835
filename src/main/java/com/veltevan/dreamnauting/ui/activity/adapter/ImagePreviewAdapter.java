/*
 * Pages through photos full size: each page is a new ImageView that ImageLoader fills from the
 * photo's photo_url, and tapping any page calls the DosomethingInf callback. Pages are added to
 * the container in instantiateItem and removed in destroyItem, and the view itself is the page
 * key.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltevan.dreamnauting.app.db.model.detail.PhotoModel;
import com.veltevan.dreamnauting.app.intf.DosomethingInf;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 大图预览：每页一张按 photo_url 加载的图片，点击图片回调 doSome()
 */
public class ImagePreviewAdapter extends PagerAdapter {
	private Activity context;
	private List<PhotoModel> photos;
	private DosomethingInf mDosomethingInf;

	public ImagePreviewAdapter(Activity context, List<PhotoModel> photos, DosomethingInf mDosomethingInf) {
		this.context = context;
		this.photos = photos;
		this.mDosomethingInf = mDosomethingInf;
	}

	@Override
	public int getCount() {
		// photos must be non-null; it is the list passed in, so later changes to that list change
		// the page count.
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the ImageView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDosomethingInf.doSome();
			}
		});
		// Loading is asynchronous and views are never reused, so each new page starts blank until
		// its image arrives.
		ImageLoader.getInstance().displayImage(photos.get(position).photo_url, img);
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
