/*
 * Lists the user's notices in a pull-to-refresh ListView, loading them page by page through
 * DataApi. notifyPage holds the paging state. It is reset before the first load and before each
 * pull, passed to getNoticeList, and then filled from the parsed response before the adapter is
 * refreshed with its whole list. The requestEnd override closes the refresh header when a request
 * finishes.
 */
package com.garbedor.hr365.ui;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.NotifyAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Notify;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.widget.TitleBar;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Requires: all notices.
 */
public class MyNoticesActivity extends BaseRequestActivity {
    PtrClassicFrameLayout refreshLayout;
    ListView noticeList;
    NotifyAdapter noticeAdapter;
    /**
     * Used for both request and response: its current state is sent with getNoticeList, and
     * initPage(page) folds each parsed response back into it.
     */
    Page<Notify> notifyPage;

    private void loadNotices() {
        DataApi.getInstance(context).getNoticeList(notifyPage, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result, true)) {
                    // The TypeReference keeps the generic Notify element type, so the page's list
                    // holds Notify objects.
                    TypeReference<Page<Notify>> typeReference=new TypeReference<Page<Notify>>(){};
                    Page<Notify> page = JSON.parseObject(result.getData(),typeReference);
                    // A null parse leaves both the current list and the paging state untouched.
                    if (page != null) {
                        notifyPage.initPage(page);
                        noticeAdapter.refresh(notifyPage.getList());
                    }
                }
            }
        });
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_notices;
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.v_title)).setTitle("我的消息");
        notifyPage = new Page<>();
        notifyPage.initPage();
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts when the content can be pulled down, as decided by
                // PtrDefaultHandler.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The paging state is reset before the reload, in the same way as before the first
                // load in initView.
                notifyPage.initPage();
                loadNotices();
            }
        });
        noticeList = (ListView) findViewById(R.id.lv_list);
        noticeAdapter = new NotifyAdapter(context);
        noticeList.setAdapter(noticeAdapter);
        loadNotices();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void requestEnd() {
        // Completes the pull-to-refresh animation that onRefreshBegin started.
        refreshLayout.refreshComplete();
    }
}
