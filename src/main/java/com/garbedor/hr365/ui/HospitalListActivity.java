/*
 * Lists hospitals for MApplication.currentCity one page at a time, optionally narrowed to an area
 * picked from a horizontal strip that DataApi.getAreas fills. init loads the areas and starts a
 * Baidu LocationClient. Its callback writes the latest latitude and longitude into ConfigStore
 * under "lat" and "lon", where HospitalDetailActivity reads them for navigation. The client starts
 * in onResume, stops in onStop, and is stopped and unregistered in onDestroy. A GetCity event
 * switches city, resets paging and the area filter and reloads both lists, and tapping a hospital
 * opens HospitalDetailActivity.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.commons.support.db.config.Config;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.AreaAdapter;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.HospitalAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Hospital;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.ui.base.BaseListActivity;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.HorizontalListView;
import com.garbedor.widget.TitleBar;
import com.garbedor.widget.location.LocationResult;

import java.util.List;

/**
 * 定点医院列表页。
 */
public class HospitalListActivity extends BaseListActivity {

    TextView areaTitle;
    HorizontalListView areaListView;
    AreaAdapter areaAdapter;
    View noDataView;

    City city;
    /**
     * An empty string means no area filter and is sent as-is to getHospitals.
     */
    String selectedArea = "";

    LocationClient locationClient;
    LocationResult locationListener;

    /**
     * Runs on each location fix. The coordinates are saved as strings so the detail screen can
     * parse them back with Double.valueOf, and the combined lon,lat string is only logged.
     */
    LocationResult.LocationResultListener locationCallback = new LocationResult.LocationResultListener() {

        @Override
        public void result(LocationResult location) {
            double lat = location.getLat();
            double lon = location.getLon();

            String position = lon + "," + lat;
            Logger.log("location.. in HospitalListActivity=" + position + ", Province=" + location.getProvince() + ", City="
                    + location.getCity() + ", Address=" + location.getAddress());

            ConfigStore.save(new Config("lat", "" + lat));
            ConfigStore.save(new Config("lon", "" + lon));
        }
    };

    /**
     * A successful response carries a JSON array of area names. A non-empty list refills the strip
     * and shows it along with its v_line divider, while an empty or null list hides the strip. A
     * failed result shows the server message as a toast.
     */
    private void loadAreas(City city) {
        DataApi.getInstance(context).getAreas(city.getCityId(), new ResultCallback() {

            @Override
            public void onSuccess(Result data) {
                if (data.isResult()) {
                    List<String> areas = JSON.parseArray(data.getData(), String.class);
                    if (areas != null && areas.size() > 0) {
                        areaAdapter.refresh(areas);
                        areaListView.setVisibility(View.VISIBLE);
                        findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                    } else {
                        areaListView.setVisibility(View.GONE);
                    }
                } else {
                    showToast(data.getMsg());
                }
            }
        });
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        Logger.log("init location.. in HospitalListActivity!");
        // The listener is registered and the options applied before start, so fixes arrive in
        // gcj02 and reach locationCallback from the first one.
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationResult(locationCallback);
        locationClient.registerLocationListener(locationListener);
        configureLocation();
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    /**
     * Asks for GCJ-02 coordinates with address details every 10 s in battery-saving mode, so the
     * saved lat/lon keep updating while the client runs.
     */
    private void configureLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("gcj02");// 返回的定位结果是国测局经纬度(gcj02)
        option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    /**
     * Called from onDestroy; it stops the client if it is running and detaches the listener
     * registered in startLocation.
     */
    private void stopLocation() {
        // 退出时销毁定位
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        if (locationClient != null && locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    @Override
    protected void loadData() {
        // page carries the paging position. After requestSuccess fills the adapter, an empty
        // adapter swaps the list for the no-data tip.
        DataApi.getInstance(context).getHospitals(page, city.getCityId(), selectedArea, new ResultCallback() {

            @Override
            public void onSuccess(Result data) {
                requestSuccess(data, Hospital.class);
                if (adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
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
        return R.layout.activity_hospital_list;
    }

    @Override
    public void init() {
        city = MApplication.currentCity;
        loadAreas(city);
        startLocation();
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle("定点医院");
        titleBar.setRightButton(R.drawable.ic_title_search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击进入搜索医院页面
                startActivity(HospitalSearchActivity.class);
            }
        });
        noDataView = findViewById(R.id.v_no_data_tip);

        areaTitle = (TextView) findViewById(R.id.tv_area);
        areaListView = (HorizontalListView) findViewById(R.id.lv_area);
        areaAdapter = new AreaAdapter(context);
        areaListView.setAdapter(areaAdapter);

        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is marked and paging is reset before reloading, so the
                // filtered results start from the first page. The 全部区域 entry maps back to the
                // empty filter.
                selectedArea = areaAdapter.getItem(position);
                areaAdapter.setSelectedPosition(position);
                page.initPage();
                if (selectedArea.equals("全部区域")) {
                    selectedArea = "";
                }
                loadData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
    }

    /**
     * The new city replaces the current one, the area filter and paging are reset, and then areas
     * and hospitals are reloaded while the loading dialog is shown.
     */
    public void onEvent(GetCity event) {
        // 切换城市获取医院
        city = event.getCity();
        selectedArea = "";
        page.initPage();
        loadAreas(city);
        loadData();
        loadingDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Hospital is sent as a serializable extra under "hospital", the key
        // HospitalDetailActivity reads.
        Hospital hospital = (Hospital) adapter.getItem(position);
        Intent intent = new Intent(context, HospitalDetailActivity.class);
        intent.putExtra("hospital", hospital);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts location fixes when the screen comes back; paired with onStop, this keeps
        // location running only while the screen is visible.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
    }
}
