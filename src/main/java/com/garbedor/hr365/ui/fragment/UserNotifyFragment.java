/*
 * Shows the user's own messages as a paged list with pull-to-refresh. request shows the loading
 * dialog and loads, and a pull-down resets the page and loads again. getList sends the shared Page
 * to getUserMessageList and passes the response to the inherited requestSuccess as Notify items.
 * requestEnd closes the pull header and the dialog together.
 */
package com.garbedor.hr365.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.NotifyAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Notify;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseListFragment;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class UserNotifyFragment extends BaseListFragment {

    private ListView listView;
    private PtrClassicFrameLayout ptrFrame;

    @Override
    protected String getPageName() {
        return "fragment_user_msg";
    }

    @Override
    public void initView(View view) {
        // The Page starts at its first page and is sent with every getUserMessageList call.
        page = new Page<Notify>();// 实例化分页
        page.initPage();
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when PtrDefaultHandler finds that the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the page first makes a pull refresh reload from the first page.
                page.initPage();
                getList();
            }
        });
        listView = (ListView) view.findViewById(R.id.lv_list);// 用户消息列表
        // The list uses this adapter instance, not the one that getAdapter creates.
        adapter = new NotifyAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public int getViewRes() {
        // This screen reuses the system notice layout, so that layout must keep the ptr_frame and
        // lv_list ids.
        return R.layout.fragment_system_notify;
    }

    @Override
    public void request() {
        loadingDialog.show();
        getList();
    }

    @Override
    public BaseListAdapter getAdapter() {
        return new NotifyAdapter(context);
    }

    @Override
    protected void getList() {
        DataApi.getInstance(context).getUserMessageList(page, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                requestSuccess(result, Notify.class);
            }
        });

    }

    /**
     * Taps on messages and other clicks do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void requestEnd() {
        // Both are closed on every request end, whether the dialog or a pull started the load.
        ptrFrame.refreshComplete();
        loadingDialog.dismiss();
    }

}
