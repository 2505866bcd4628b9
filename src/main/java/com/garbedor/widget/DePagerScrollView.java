/*
 * A ScrollView that passes mostly horizontal drags on to its children, such as a swipeable page,
 * and keeps vertical drags for itself. From each ACTION_DOWN it adds up the absolute x and y
 * movement; while the x total is larger it refuses to intercept, and otherwise it leaves the
 * choice to ScrollView.
 */
package com.garbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 此ScrollView解决和Tab Page的冲突事件，
 * 请按照它的使用方法使用ScrollView和Tab Page
 */
public class DePagerScrollView extends ScrollView {

    float lastX;
    float lastY;
    float totalDx;
    float totalDy;

    public DePagerScrollView(Context context) {
        super(context);
    }

    public DePagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DePagerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Totals restart at each press, so a decision never carries over from an earlier
                // gesture.
                totalDy = 0;
                totalDx = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Sums of absolute steps: moves of (+5, +2) then (-4, +1) give totalDx 9 and
                // totalDy 3, so the child keeps the event even though the net horizontal shift is
                // only 1.
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                if (totalDx > totalDy) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

}
