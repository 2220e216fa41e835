/*
 * List that adds pull-to-refresh and load-more to ListView. onTouchEvent turns downward drags at
 * the top into a growing header and upward drags at the bottom into a pull distance. On release it
 * either calls onRefresh and holds the header open, or calls onLoadMore through startLoadMore,
 * which a footer tap also reaches. The caller ends each with stopRefresh or stopLoadMore, which
 * clear the busy flags that block repeats.
 */
package com.veltevan.dreamnauting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表。自带一个头部（位置 0），调用方的位置要减去它。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉超过这个高度（像素）松手即刷新；上拉超过它即加载
	private static final int PULL_DISTANCE = 60;
	// 手指移动距离换算成头部高度的比例
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullRefresh = true;
	/**
	 * Off by default, so the footer stays hidden and neither a tap nor a pull loads more until
	 * setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mFooterAdded = false;
	/**
	 * -1 means no drag is in progress; it is set on down and reset on every action other than
	 * move.
	 */
	private float mLastY = -1;
	/**
	 * Upward finger travel in pixels, summed while the last row is visible; it is compared with
	 * PULL_DISTANCE on release and cleared on down and release.
	 */
	private int mPullUp = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header starts collapsed; only its inner content's height changes, and that content
		// needs LinearLayout params because setHeaderHeight casts to them.
		setHeaderHeight(0);
		addHeaderView(header);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且要在设适配器之前
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a pending load, so the footer shows the normal hint again.
			mLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
		}
		// The header collapses even if no refresh was running.
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// Shared by the footer tap and the pull release; mLoading turns repeated triggers into
		// no-ops until stopLoadMore.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights from upward drags are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The header grows by finger travel divided by 1.8, so a 90-pixel drag adds 50
				// pixels; above 60 pixels the release hint shows. Dragging back up shrinks it
				// again.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > PULL_DISTANCE
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		// Every action other than down and move, such as up or cancel, ends the drag.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// A release beyond 60 pixels starts a refresh and leaves the header at exactly 60
				// pixels until stopRefresh; shorter pulls snap it closed.
				if (mEnablePullRefresh && getHeaderHeight() > PULL_DISTANCE) {
					mRefreshing = true;
					setHeaderHeight(PULL_DISTANCE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (mPullUp > PULL_DISTANCE) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The event always reaches ListView too, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
