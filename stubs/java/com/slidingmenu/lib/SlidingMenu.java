package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the old SlidingMenu library's SlidingMenu (package com.slidingmenu.lib), which no
 * registry serves. Own code, with only what the app calls: a view that holds the screen's content
 * and a menu behind it. When the menu shows, the content moves aside by the menu's width (the screen
 * width less the behind offset) and the menu is seen beside it, with a shadow on the content's edge.
 * A drag from the left margin (TOUCHMODE_MARGIN) or anywhere (TOUCHMODE_FULLSCREEN) opens it; a tap
 * on the content that stays in view closes it.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private boolean mMenuShowing;
	private float mDownX, mDownY;
	private boolean mTracking;
	private final int mTouchSlop;
	private final int mMarginWidth;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(mContent);
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, mBehind, false));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public View getMenu() {
		return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindOffset(int px) {
		mBehindOffset = px;
		requestLayout();
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
		invalidate();
	}

	public void setShadowDrawable(int res) {
		mShadow = getResources().getDrawable(res);
		invalidate();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		mBehind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
		invalidate();
	}

	private int behindWidth() {
		return Math.max(0, getMeasuredWidth() - mBehindOffset);
	}

	/** How far the content is moved: right for a left menu, left for a right one. */
	private int contentShift() {
		if (!mMenuShowing) {
			return 0;
		}
		return mMode == RIGHT ? -behindWidth() : behindWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth(), MeasureSpec.EXACTLY), hSpec);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int left = mMode == RIGHT ? w - behindWidth() : 0;
		mBehind.layout(left, 0, left + behindWidth(), h);
		if (mContent != null) {
			mContent.layout(contentShift(), 0, contentShift() + w, h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadow != null && mShadowWidth > 0 && mContent != null) {
			int edge = mMode == RIGHT ? mContent.getRight() : mContent.getLeft();
			int from = mMode == RIGHT ? edge : edge - mShadowWidth;
			mShadow.setBounds(from, 0, from + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}

	/** True where a touch falls on the content that stays in view beside the open menu. */
	private boolean onVisibleContent(float x) {
		return mMode == RIGHT ? x < getWidth() - behindWidth() : x >= behindWidth();
	}

	private boolean inOpeningZone(float x) {
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			return mMode == RIGHT ? x >= getWidth() - mMarginWidth : x <= mMarginWidth;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = mMenuShowing ? onVisibleContent(mDownX) : inOpeningZone(mDownX);
			// With the menu open, the visible strip of content only closes it.
			return mMenuShowing && mTracking;
		case MotionEvent.ACTION_MOVE:
			return mTracking && isOpeningDrag(ev);
		}
		return false;
	}

	private boolean isOpeningDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mMode == RIGHT) {
			dx = -dx;
		}
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mMenuShowing && isOpeningDrag(ev)) {
				showMenu();
				mTracking = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTracking && mMenuShowing) {
				showContent();
			}
			mTracking = false;
			return true;
		}
		return mTracking;
	}
}
