/*
 * Ties a PtrListView, a subclass adapter and one shared Page cursor together. initView wires the
 * adapter, and bindPaging connects the refresh and load-more gestures to loadData. request() does
 * the same first-page reset for the initial load. The response reaches requestSuccess, where
 * showPage copies the server's paging into page and then replaces or appends the adapter's items.
 * requestEnd then clears the busy state. bindPaging and showPage are static so BaseListFragment
 * can reuse them with its own fields.
 */
package com.garbedor.hr365.ui.base;

import android.widget.AdapterView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.widget.ptr.PtrListView;

/**
 * A screen around one paged list (R.id.lv_list). Pulling down reloads from the first page,
 * scrolling to the end loads the next one while the page has more. loadData() sends the request
 * for the current page; its callback hands the result to requestSuccess(result, ItemClass.class).
 */
public abstract class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    protected PtrListView listView;
    protected BaseListAdapter adapter;
    /**
     * Paging cursor shared by both gesture listeners and showPage: initPage() rewinds it to the
     * first page, and initPage(resultPage) takes the server's paging.
     */
    protected Page page = new Page();

    /**
     * Called once, from initView.
     */
    protected abstract BaseListAdapter createAdapter();

    /**
     * Must request page's current page and route the response to requestSuccess. It is called by
     * request(), pull to refresh and load more.
     */
    protected abstract void loadData();

    /** The @ContentLayout value, else the plain title-and-list layout. */
    @Override
    public int getViewRes() {
        int res = super.getViewRes();
        return res != 0 ? res : R.layout.activity_base_list;
    }

    @Override
    protected void initView() {
        // Whatever layout getViewRes returns must hold a PtrListView with id lv_list, or the cast
        // or setAdapter fails.
        listView = (PtrListView) findViewById(R.id.lv_list);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        bindPaging(listView, page, new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    /** Pull to refresh loads the first page again; the list's end loads the next page while there is one. */
    static void bindPaging(final PtrListView listView, final Page page, final Runnable load) {
        listView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Rewinding before the load makes the response count as the first page, so
                // showPage replaces the list instead of appending to it.
                page.initPage();
                load.run();
            }
        });
        listView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (page.hasMore()) {
                    load.run();
                } else {
                    // With no more pages no request is sent, so the load-more indicator is stopped
                    // here because requestEnd will not run.
                    listView.loadDataComplete();
                }
            }
        });
    }

    @Override
    public void request() {
        page.initPage();
        loadData();
    }

    /**
     * Takes the page of cls[0] items from an ok result: the first page replaces the list, a later
     * one is appended. Calls requestEnd() once the request is over.
     */
    @Override
    public void requestSuccess(Result result, Class... cls) {
        // A failed check passes null and leaves the list as it was, yet requestEnd below still
        // runs. cls must hold at least one class.
        showPage(checkResult(result) ? result.getPage(cls[0]) : null, page, adapter);
        if (result.isRequestEnd()) {
            requestEnd();
        }
    }

    /** The first page replaces the adapter's items, a later one is appended; a null page changes nothing. */
    static void showPage(Page resultPage, Page page, BaseListAdapter adapter) {
        if (resultPage != null) {
            page.initPage(resultPage);
            if (page.isRefresh()) {
                adapter.refresh(page.getList());
            } else {
                adapter.loadMore(page.getList());
            }
        }
    }

    @Override
    public void requestEnd() {
        isRequesting = false;
        loadingDialog.dismiss();
        progressDialog.dismiss();
        // listView is null until initView runs, so a request that ends earlier only clears the
        // flag and the dialogs.
        if (listView != null) {
            listView.loadDataComplete();
        }
    }
}
