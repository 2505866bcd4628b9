/*
 * Builds its own ListView inside a ListFrame and adds it as the only child, then routes scroll and
 * pull events through two flags, refreshing and loadingMore. A pull that the handler allows sets
 * refreshing and calls onRefresh; reaching the last item while scrolling sets loadingMore and
 * calls onLoadMore. A load-more never starts during a refresh, because checkLoadMore tests
 * refreshing. Both flags are cleared together by refreshComplete, which also stamps lastUpdateTime
 * for isDistanceLastUpdateTimeOk. A scroll listener set from outside is kept apart and still
 * receives every event.
 */
package com.garbedor.widget.ptr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * A pull-to-refresh list: an ultra-ptr PtrClassicFrameLayout (getPtrFrame) whose content is a
 * ListView, both made here. Pulling down calls the RefreshListener; scrolling to the last item
 * calls the LoadMoreListener once, and again only after loadDataComplete, finishLoadingMoreData
 * or refreshComplete. In a layout it is declared without children.
 */
public class PtrListView extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private PtrFrameLayout ptrFrame;
    private ListView listView;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Set through setOnScrollListener. The ListView keeps the internal listener from init, which
     * forwards to this one after its own load-more check, so replacing it never disables
     * load-more.
     */
    private AbsListView.OnScrollListener userScrollListener;
    /**
     * Mirrors the ListView's scroll state, so onScroll can tell a user scroll from a layout pass.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean loadingMore;
    private boolean refreshing;
    /** System time data was last loaded (a refresh or load-more completed), 0 before that. */
    private long lastUpdateTime;

    public PtrListView(Context context) {
        super(context);
        init(context);
    }

    public PtrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PtrListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        listView = new ListView(context);
        // The ListView has to exist before ListFrame, which takes it as its content.
        ptrFrame = new ListFrame(context, listView);
        addView(ptrFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                // When scrolling stops, the end of the list is checked once more with the view's
                // own last visible position, so a load can also start at rest.
                if (state == SCROLL_STATE_IDLE) {
                    checkLoadMore(view.getLastVisiblePosition(), view.getCount());
                }
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Only a scroll the user makes loads more, not a layout pass after new data.
                if (scrollState != SCROLL_STATE_IDLE) {
                    // The last visible position is first plus count minus 1. Showing items 15 to
                    // 19 of 20 gives 15 + 5 - 1 = 19, which equals totalItemCount - 1 and triggers
                    // the load.
                    checkLoadMore(firstVisibleItem + visibleItemCount - 1, totalItemCount);
                }
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Without a RefreshListener the list can never be pulled, which also keeps
                // onRefreshBegin from calling a null listener. Otherwise the library's default
                // test allows a pull only when the content is scrolled to its top.
                return refreshListener != null
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // While this is set, checkLoadMore refuses to start a load, until refreshComplete
                // clears it.
                refreshing = true;
                refreshListener.onRefresh();
            }
        });
    }

    private void checkLoadMore(int lastVisiblePosition, int totalItemCount) {
        // An empty list reports last position -1, and -1 >= 0 - 1 would pass without the
        // totalItemCount > 0 test.
        if (loadMoreListener != null && !loadingMore && !refreshing && totalItemCount > 0
                && lastVisiblePosition >= totalItemCount - 1) {
            // Set before calling out, so a listener that causes further scroll events
            // synchronously cannot start a second load.
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    /** The ultra-ptr frame that does the pulling. */
    public PtrFrameLayout getPtrFrame() {
        return ptrFrame;
    }

    /**
     * True when no data has been loaded yet or the last load completed more than ms ago.
     */
    public boolean isDistanceLastUpdateTimeOk(long ms) {
        // With ms = 60000, a load completed 90 s ago gives 90000 > 60000 and so true, while one
        // completed 30 s ago gives false.
        return lastUpdateTime == 0 || System.currentTimeMillis() - lastUpdateTime > ms;
    }

    public void setRefresh(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setLoadMore(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Ends a running refresh and a running load-more, so the next pull or scroll to the end
     * can start another.
     */
    public void refreshComplete() {
        // Stamped on every completion, refresh or load-more alike, and also when no load was
        // running.
        lastUpdateTime = System.currentTimeMillis();
        refreshing = false;
        loadingMore = false;
        ptrFrame.refreshComplete();
    }

    /** The same as refreshComplete. */
    public void loadDataComplete() {
        refreshComplete();
    }

    /** The same as refreshComplete. */
    public void finishLoadingMoreData() {
        refreshComplete();
    }

    public void setNoDivider() {
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    public void setNoSelector() {
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public void addFooterView(View view) {
        listView.addFooterView(view);
    }

    public void setFooterDividersEnabled(boolean enabled) {
        listView.setFooterDividersEnabled(enabled);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        userScrollListener = listener;
    }

    /** The classic ptr frame with the list as its content view. */
    private static class ListFrame extends PtrClassicFrameLayout {
        /**
         * About one display frame at 60 Hz.
         */
        private static final long FRAME_MS = 16;

        ListFrame(Context context, ListView content) {
            super(context);
            addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The frame measures, lays out and moves mContent, which it otherwise finds only
            // among the children of an inflated layout.
            mContent = content;
        }

        /**
         * The frame's scroll animation re-posts its step with post(); each step is run one
         * display frame later, as on a screen, so a paused (test) looper sees time advance
         * instead of running the same step again at the same instant.
         */
        @Override
        public boolean post(Runnable action) {
            return postDelayed(action, FRAME_MS);
        }
    }
}
