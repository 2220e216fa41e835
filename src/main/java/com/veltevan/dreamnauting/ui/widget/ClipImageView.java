package com.veltevan.dreamnauting.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Clip image view: the picture under ClipView's square frame. One finger drags it, two fingers
 * zoom it, and clip() returns the part that lies inside the frame.
 */
public class ClipImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private final PointF mLast = new PointF();
	private float mLastDist;
	private boolean mFitted;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mFitted = false;
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mFitted || changed) {
			fit();
		}
	}

	/** The frame as ClipView draws it on a view of the same size. */
	private Rect frame() {
		int borderlength = getWidth() - 2 * ClipView.BORDERDISTANCE;
		int top = (getHeight() - borderlength) / 2;
		return new Rect(ClipView.BORDERDISTANCE, top, ClipView.BORDERDISTANCE + borderlength, top + borderlength);
	}

	/** Scales the picture so that it covers the frame, centred on it. */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		Rect f = frame();
		float scale = Math.max((float) f.width() / d.getIntrinsicWidth(), (float) f.height() / d.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(f.centerX() - d.getIntrinsicWidth() * scale / 2, f.centerY() - d.getIntrinsicHeight() * scale / 2);
		setImageMatrix(mMatrix);
		mFitted = true;
	}

	private static float spacing(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDist = spacing(ev);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on the picture goes on dragging from where it is
			int rest = ev.getActionIndex() == 0 ? 1 : 0;
			mLast.set(ev.getX(rest), ev.getY(rest));
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getPointerCount() >= 2) {
				float dist = spacing(ev);
				if (mLastDist > 10f && dist > 10f) {
					float s = dist / mLastDist;
					mMatrix.postScale(s, s, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
				}
				mLastDist = dist;
			} else {
				mMatrix.postTranslate(ev.getX() - mLast.x, ev.getY() - mLast.y);
				mLast.set(ev.getX(), ev.getY());
			}
			setImageMatrix(mMatrix);
			break;
		}
		return true;
	}

	/** The picture inside the frame, as shown. */
	public Bitmap clip() {
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(whole));
		Rect f = frame();
		return Bitmap.createBitmap(whole, f.left, f.top, f.width(), f.height());
	}
}
