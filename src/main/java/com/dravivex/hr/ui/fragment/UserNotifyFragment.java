/*
 * Shows the current user's notices in a list inside a pull-to-refresh frame. It reuses the
 * fragment_system_notify layout but calls getUserNoticeList. The first request runs under the
 * loading dialog when the view is created. Each load-more gesture repeats it with the same
 * notifyPage, and the adapter either fills or appends. Pull-down refresh starts no request. Page
 * start and end are reported to AnalyticsHelper as "fragment_user_msg".
 */
package com.dravivex.hr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.adapter.NoticeAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.api.HttpCallback;
import com.dravivex.hr.api.Response;
import com.dravivex.hr.entity.Notify;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.ptr.PtrClassicFrameLayout;
import com.dravivex.widget.ptr.PtrDefaultHandler;
import com.dravivex.widget.ptr.PtrFrameLayout;

public class UserNotifyFragment extends BaseFragment {
    Page<Notify> notifyPage;
    PtrClassicFrameLayout refreshLayout;
    NoticeAdapter notifyAdapter;
    ListView notifyList;

    /**
     * The first response fills the adapter and later ones are appended; the loading dialog is
     * dismissed when the request completes, whether it succeeds or fails.
     */
    final void loadUserNotices(){
        // The notifyPage field is sent on every call. The response arrives in a parameter that
        // shadows it and leaves the field untouched.
        ApiClient.getInstance(activity).getUserNoticeList(notifyPage,
                new HttpCallback<Page<Notify>>(activity) {
                    @Override
                    public void onSuccess(Response response, Page<Notify> notifyPage) {
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        // The adapter's page is null only until the first success. Later responses
                        // are appended as further pages.
                        if (notifyAdapter.getPage() == null){
                            notifyAdapter.refresh(notifyPage);
                        }else {
                            //加载更多
                            notifyAdapter.append(notifyPage);
                        }
                    }

                    @Override
                    public void onCompleted(Response response, Throwable error) {
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        // Ends the load-more indicator once any request finishes, so the frame can
                        // start another load.
                        refreshLayout.refreshComplete();
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_notify,container,false);
        // The page and the adapter are both new for each created view, so paging restarts from the
        // beginning.
        notifyPage = new  Page<>();
        notifyPage.initPage();
        refreshLayout = (PtrClassicFrameLayout)view.findViewById(R.id.ptr_frame);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load more is the only gesture that fetches; onRefreshBegin is empty.
                loadUserNotices();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });

        notifyList = (ListView)view.findViewById(R.id.lv_list);
        notifyAdapter = new NoticeAdapter(activity);
        notifyList.setAdapter(notifyAdapter);
        // Shown before the first request. Both callbacks check isShowing, so a second dismiss is
        // skipped.
        loadingDialog.show();
        loadUserNotices();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name.
        AnalyticsHelper.onPageEnd(activity, "fragment_user_msg");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(activity, "fragment_user_msg");
    }
}
