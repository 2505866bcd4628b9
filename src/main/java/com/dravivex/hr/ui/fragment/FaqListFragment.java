/*
 * Shows a paged FAQ list filtered by city and type, with pull-to-refresh and load-more.
 * getInstance stores both values on a new fragment. onCreateView replaces the city with the
 * application's current city when one is set, then makes the first request.
 */
package com.dravivex.hr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.MApplication;
import com.dravivex.hr.adapter.FaqAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Faq;
import com.dravivex.hr.entity.Page;
import com.dravivex.widget.ptr.PtrListView;

public class FaqListFragment extends BaseFragment {
    PtrListView listView;
    FaqAdapter adapter;
    Page<Faq> page;
    private int cityId;
    private int type;

    /**
     * Uses the shared Page with the current cityId and type; the listeners and the callback work
     * from that same state.
     */
    final void loadFaqs() {
        ApiClient.getInstance(activity).getQAList(page, cityId, type,
                new FaqListCallback(this));
    }

    /**
     * cityId and type are plain fields, not an arguments Bundle, so they last only as long as this
     * instance.
     */
    public static FaqListFragment getInstance(int cityId, int type) {
        FaqListFragment faqListFragment = new FaqListFragment();
        faqListFragment.cityId = cityId;
        faqListFragment.type = type;
        return faqListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq_list, container,
                false);
        // A new Page is made each time the view is created, so the first request is for the first
        // page.
        page = new Page<>();
        listView = (PtrListView) view.findViewById(R.id.lv_list);
        adapter = new FaqAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FaqItemClickListener(this));
        // When the application has a current city it replaces the cityId given to getInstance;
        // type is always kept.
        if (MApplication.currentCity != null) {
            cityId = MApplication.currentCity.getCityId();
        }
        listView.setRefresh(new FaqRefreshListener(this));
        listView.setLoadMore(new FaqLoadMoreListener(this));
        loadFaqs();

        return view;
    }

}
