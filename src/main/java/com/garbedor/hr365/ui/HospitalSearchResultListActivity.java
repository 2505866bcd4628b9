/*
 * Shows paged hospital search results for the keyword passed in the "search_key" extra, scoped to
 * MApplication.currentCity's id, or to 0 when no city is set. Each loadData call sends the base
 * class's page, the city id and the keyword to DataApi.searchHospitals. If the adapter is empty
 * afterwards, the list is swapped for the iv_no_data view. Tapping a result opens
 * HospitalDetailActivity with the Hospital as the "hospital" extra.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.HospitalAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Hospital;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseListActivity;
import com.garbedor.widget.TitleBar;

public class HospitalSearchResultListActivity extends BaseListActivity {

    View noDataView;

    String searchKey;

    /**
     * Stays 0 unless init finds a current city.
     */
    private int cityId = 0;

    @Override
    protected void loadData() {
        DataApi.getInstance(context).searchHospitals(page, cityId, searchKey, new ResultCallback() {

            @Override
            public void onSuccess(Result data) {
                requestSuccess(data, Hospital.class);
                if (adapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new HospitalAdapter(context);
    }

    @Override
    public int getViewRes() {
        // initView looks up iv_no_data in this layout.
        return R.layout.activity_article_search_list;
    }

    @Override
    public void init() {
        super.init();
        // The keyword and city id are read after super.init, and loadData uses both fields.
        searchKey = getIntent().getStringExtra("search_key");
        if (MApplication.currentCity != null) {
            cityId = MApplication.currentCity.getCityId();
        }
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle("搜索结果");
        noDataView = findViewById(R.id.iv_no_data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Hospital hospital = (Hospital) adapter.getItem(position);
        Intent intent = new Intent(context, HospitalDetailActivity.class);
        intent.putExtra("hospital", hospital);
        startActivity(intent);
    }
}
