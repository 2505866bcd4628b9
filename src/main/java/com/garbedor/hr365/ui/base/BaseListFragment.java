/*
 * Fragment version of the paged list. initView wires the adapter from getAdapter and connects
 * BaseListActivity.bindPaging to getList, and request() rewinds page before the first load.
 * Responses reach requestSuccess, which reuses BaseListActivity.showPage on this fragment's own
 * page and adapter. requestEnd differs from the activity's only in dismissing loadingDialog alone.
 */
package com.garbedor.hr365.ui.base;

import android.view.View;
import android.widget.AdapterView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.widget.ptr.PtrListView;

/**
 * Fragment twin of BaseListActivity: getAdapter() makes the adapter, getList() requests the
 * current page, and createListCallback(ItemClass.class) is a callback that hands the result to
 * requestSuccess.
 */
public abstract class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected PtrListView listView;
    protected BaseListAdapter adapter;
    protected Page page = new Page();

    protected abstract BaseListAdapter getAdapter();

    protected abstract void getList();

    @Override
    public int getViewRes() {
        int res = super.getViewRes();
        return res != 0 ? res : R.layout.fragment_base_list;
    }

    @Override
    protected void initView(View view) {
        // Looks up lv_list in the view passed in, not through the activity.
        listView = (PtrListView) view.findViewById(R.id.lv_list);
        adapter = getAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        BaseListActivity.bindPaging(listView, page, new Runnable() {
            @Override
            public void run() {
                getList();
            }
        });
    }

    @Override
    public void request() {
        page.initPage();
        getList();
    }

    /**
     * cls is captured for the whole request, so every successful response is read as pages of that
     * item class. Only onSuccess is overridden here.
     */
    protected ResultCallback createListCallback(final Class cls) {
        return new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                requestSuccess(result, cls);
            }
        };
    }

    /** As BaseListActivity.requestSuccess. */
    @Override
    public void requestSuccess(Result result, Class... cls) {
        BaseListActivity.showPage(checkResult(result) ? result.getPage(cls[0]) : null, page, adapter);
        if (result.isRequestEnd()) {
            requestEnd();
        }
    }

    @Override
    public void requestEnd() {
        isRequesting = false;
        loadingDialog.dismiss();
        // Null before initView, for a request that ends before the view exists.
        if (listView != null) {
            listView.loadDataComplete();
        }
    }
}
