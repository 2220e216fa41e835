/*
 * Paints a crop overlay over its whole area: four translucent black rectangles cover everything
 * except a centred square, then four 2 px white lines outline that square.
 */
package com.veltevan.dreamnauting.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Clip view: dims everything outside a square crop frame and outlines the frame.
 */
public class ClipView extends View {
	private Paint mPaint = new Paint();

	public static final int BORDERDISTANCE = 50;

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		// The square's side is the width less 50 px on each side, and it is centred vertically. At
		// 720 by 1280 the side is 620, so the square spans x 50 to 670 and y 330 to 950.
		int borderlength = width - 2 * BORDERDISTANCE;

		// The 0xaa alpha lets whatever lies beneath show through the dimmed area.
		mPaint.setColor(0xaa000000);
		// top
		canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
		// bottom
		canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
		// left
		canvas.drawRect(0, (height - borderlength) / 2, BORDERDISTANCE,
				(height + borderlength) / 2, mPaint);
		// right
		canvas.drawRect(borderlength + BORDERDISTANCE,
				(height - borderlength) / 2, width, (height + borderlength) / 2,
				mPaint);

		// frame lines
		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(2f);
		canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, width
				- BORDERDISTANCE, (height - borderlength) / 2, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height + borderlength) / 2, width
				- BORDERDISTANCE, (height + borderlength) / 2, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2,
				BORDERDISTANCE, (height + borderlength) / 2, mPaint);
		canvas.drawLine(width - BORDERDISTANCE, (height - borderlength) / 2,
				width - BORDERDISTANCE, (height + borderlength) / 2, mPaint);
	}
}
