/*
 * Lists the user's messages in a ListView inside a pull-to-refresh frame. noticePage holds the
 * paging state sent with each ApiClient.getNoticeList request; NoticeCallback and NoticePtrHandler
 * both receive this activity. The first load runs at the end of onCreate, after the adapter is
 * attached.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.NoticeAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Notify;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.TitleBar;
import com.dravivex.widget.ptr.PtrClassicFrameLayout;

/**
 * 我的消息
 */
public class MyNoticesActivity extends BaseActivity {

    NoticeAdapter noticeAdapter;
    ListView noticeList;
    Page<Notify> noticePage;
    PtrClassicFrameLayout ptrFrame;

    /**
     * Has no in-flight guard, so each call sends a new request with whatever page state noticePage
     * holds at that moment.
     */
    final void loadNotices() {
        ApiClient.getInstance(context).getNoticeList(noticePage, new NoticeCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("我的消息");

        // Reset before the refresh handler is attached and before loadNotices, which passes this
        // object to the request.
        noticePage = new Page<>();
        noticePage.initPage();
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(new NoticePtrHandler(this));
        noticeList = (ListView) findViewById(R.id.lv_list);
        noticeAdapter = new NoticeAdapter(context);
        noticeList.setAdapter(noticeAdapter);
        loadNotices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }
}
