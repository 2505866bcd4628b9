/*
 * SeekBar shown rotated a quarter turn so it runs from bottom to top. Measure and size callbacks
 * get width and height swapped, drawing rotates the canvas, and touch sets progress from the
 * vertical position.
 */
package com.garbedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90); // 垂直显示
		// After the -90 rotation the content lies above the view; shifting by -height along the
		// rotated x axis brings it back into view.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec); // 高宽相反。
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:

			// The top gives max and the bottom gives 0: with max 100 and height 400, y 100 gives
			// 100 - 25 = 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));

			Log.i("Progress", getProgress() + "");
			// Repeating the swapped size change with the current size makes SeekBar lay out the
			// thumb again for the new progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}
}
