/*
 * Shows a swipeable pager of the photos passed in as the parcelable list "photos", with the
 * "content" and "time" strings in text views below them. initWidget looks up the pager and text
 * views, and initContent then fills them and attaches an ImagePreviewAdapter. The adapter receives
 * a callback that closes the activity.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.PhotoModel;
import com.veltevan.dreamnauting.app.intf.DosomethingInf;
import com.veltevan.dreamnauting.ui.activity.adapter.ImagePreviewAdapter;
import com.veltevan.dreamnauting.ui.widget.HackyViewPager;

import java.util.ArrayList;

/**
 * 查看图片资源
 */
public class ScanPicActivity extends BaseActivity {

	private HackyViewPager mHackyViewPager;
	private ImagePreviewAdapter mImagePreviewAdapter;
	/**
	 * Starts as an empty list, so the pager shows nothing when no extras arrive.
	 */
	private ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
	private int phos_num, curPosition;
	private String content, time;
	private TextView content_txt, time_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			photos = bundle.getParcelableArrayList("photos");
			content = bundle.getString("content");
			time = bundle.getString("time");
		}
        initParams(R.layout.activity_img_preview, -1);
	}
	
	@Override
	protected void initWidget() {
		super.initWidget();
		mHackyViewPager = (HackyViewPager) findViewById(R.id.mHackyViewPager);
		mHackyViewPager.setOnPageChangeListener(mOnPageChangeListener);
		
		content_txt = (TextView)findViewById(R.id.content_txt);
		time_txt = (TextView)findViewById(R.id.time_txt);
	}
	
	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		// Count of the photos received.
		phos_num = photos.size();
		
		content_txt.setText(content);
		time_txt.setText(time);
		
		// mDosomethingInf is set by a field initializer when the object is constructed, so it is
		// already non-null here.
		mImagePreviewAdapter = new ImagePreviewAdapter(context, photos, mDosomethingInf);
		mHackyViewPager.setAdapter(mImagePreviewAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Calling doSome from the adapter closes the viewer.
	 */
	DosomethingInf mDosomethingInf = new DosomethingInf() {

		@Override
		public void doSome() {
			finish();
		}
	};

	/**
	 * All three callbacks are empty, so page changes have no effect.
	 */
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

}
