/*
 * Lays out every adapter row side by side in one line and scrolls them sideways by moving the
 * children. A data change, whether from setAdapter or from the adapter's observer, only sets
 * dataChanged; the next onMeasure then rebuilds all children, measures them and sums their widths
 * into contentWidth. onLayout and scrollContent both keep scrollOffset between 0 and maxScroll.
 * Touches reach the GestureDetector first, which turns drags into scrolling and taps into item
 * clicks.
 */
package com.garbedor.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right (short lists: experts, areas). Every adapter row is a child; the
 * row is scrolled sideways by dragging, and a tap on a row calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by setAdapter and the observer, cleared by fillChildren; while it is true the children
     * don't match the adapter.
     */
    private boolean dataChanged;
    /** Pixels the rows are scrolled to the left. */
    private int scrollOffset;
    /**
     * Sum of the children's measured widths, set in onMeasure; maxScroll depends on it.
     */
    private int contentWidth;
    /**
     * Reused for hit tests on taps; it holds child bounds in this view's coordinates.
     */
    private final Rect hitRect = new Rect();
    private GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes the detector follow the rest of the
                // gesture, so onScroll and onSingleTapUp can fire.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Only mostly horizontal drags scroll; a mostly vertical drag is left to the
                // parent.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // A sideways drag belongs to this row, not to a scrolling parent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The detector's dx is the previous x minus the current x, so dragging the
                    // finger left gives a positive dx and moves the rows left.
                    scrollContent((int) dx);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are added in adapter order, so child index i is also adapter position
                // i, and the same index goes to performItemClick.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts from the left edge; onLayout clamps the offset again anyway.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    /** Rows are not selectable. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** Rows are not selectable. */
    @Override
    public void setSelection(int position) {
    }

    private void fillChildren() {
        // Every rebuild discards all old children and asks the adapter for new views with no
        // convertView, so no view is reused.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The InLayout form adds the child without requesting another layout, since this runs
            // during onMeasure.
            addViewInLayout(child, -1, lp, true);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillChildren();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children may be as tall as the space inside the vertical padding; an UNSPECIFIED height
        // is passed on unchanged.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - verticalPadding),
                MeasureSpec.AT_MOST);
        int maxHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is kept exactly; WRAP_CONTENT and MATCH_PARENT are measured with no
            // width limit, so a MATCH_PARENT row takes its natural width.
            int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hs = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : childHeightSpec;
            child.measure(ws, hs);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize lets the parent's spec limit the wanted size; the scroll range comes from
        // contentWidth, not from this width.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clamping here keeps the scroll position valid after the rows or the view width change.
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
        // Children are placed one after another, starting at the left padding shifted left by the
        // scroll offset.
        int left = getPaddingLeft() - scrollOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private int maxScroll() {
        // How far the rows can move left; e.g. contentWidth 900 in a 500-pixel view with 20
        // padding on each side gives 900 - 460 = 440, and 0 when everything fits.
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollContent(int dx) {
        // The target is clamped to 0..maxScroll; e.g. offset 430 and dx 30 give target 440 and
        // delta 10, so every child moves 10 pixels left.
        int target = Math.max(0, Math.min(maxScroll(), scrollOffset + dx));
        int delta = target - scrollOffset;
        if (delta != 0) {
            scrollOffset = target;
            for (int i = 0; i < getChildCount(); i++) {
                // Moving the children directly avoids a new layout for each drag step; onLayout
                // later places them at the same spots from scrollOffset.
                getChildAt(i).offsetLeftAndRight(-delta);
            }
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children, even ones a child consumes, so drags
        // over a clickable row still scroll.
        boolean handled = gestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }
}
