/*
 * A ViewPager whose swipe paging can be switched off. While the flag is set, touch events are
 * neither intercepted nor handled, so child views still get them, and paging from code through
 * setCurrentItem keeps working.
 */
package com.garbedor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    /**
     * Defaults to false, so swiping works until setNoScroll(true) is called.
     */
    private boolean scrollDisabled = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public void setNoScroll(boolean flag) {
        this.scrollDisabled = flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.scrollDisabled == true) {
            return false;
        }
        else {
            return super.onTouchEvent(event);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets child views keep receiving the touch events.
        if (this.scrollDisabled == true){
            return false;
        }
        else {
            return super.onInterceptTouchEvent(event);
        }
    }


	/**
	 * scrollTo and setCurrentItem only pass through, so paging from code ignores the flag.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
}
