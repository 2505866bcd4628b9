/*
 * A ViewPager that takes every touch away from its pages and keeps its parent from stealing the
 * gesture, so it can still swipe when placed inside another scrolling container. A release at
 * exactly the press coordinates counts as a tap: it goes to the SingleTouchListener and is not
 * passed on to the pager.
 */
package com.garbedor.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewpager extends ViewPager {
    SingleTouchListener singleTouchListener;
    /**
     * Press position of the current gesture, compared with currentPoint on release.
     */
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();

    public ChildViewpager(Context context) {
        super(context);
    }

    public ChildViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true sends every gesture to onTouchEvent below, so views inside the pages
        // never handle touches themselves.
        return true;
    }

    public void onSingleTouch() {
        if (singleTouchListener != null) {
            singleTouchListener.onSingleTouch();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //这句很重要，作用是让parent不要干扰本view的操作
        this.getParent().requestDisallowInterceptTouchEvent(true);
        this.currentPoint.x = event.getX();
        this.currentPoint.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downPoint.x = event.getX();
            this.downPoint.y = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The comparison is exact float equality. A press at (120.0, 40.0) released at (120.0,
        // 40.0) is a tap; a release at (120.5, 40.0) falls through to the normal paging logic.
        if (event.getAction() == MotionEvent.ACTION_UP && downPoint.x == currentPoint.x && downPoint.y == currentPoint.y) {
            // 抬起位置与按下位置相同，视为单击
            onSingleTouch();
            return true;// do not pass the touch event down.
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    public void setOnSingleTouchListener(SingleTouchListener singleTouchListener) {
        this.singleTouchListener = singleTouchListener;
    }

    public interface SingleTouchListener {
        void onSingleTouch();
    }
}
