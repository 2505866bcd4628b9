/*
 * Scroller that runs every scroll for one stored duration in milliseconds and drops whatever
 * duration the caller passes. The duration starts at 2000 and can be changed through the setter
 * before the next scroll starts.
 */
package com.garbedor.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private int duration = 2000;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public int getmDuration() {
        return duration;
    }

    public void setmDuration(int mDuration) {
        this.duration = mDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * The parameter shadows the field, so this.duration is what reaches the superclass.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
