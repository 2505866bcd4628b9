/*
 * Lets the user pick a city from two lists, provinces and the cities of one province. When
 * CityUtil.getLoadingProvinceCity returns a list it is shown at once; otherwise the data is
 * fetched through ApiClient behind a loading dialog and LoadCitiesCallback receives it. Click
 * listeners on both lists receive this activity, and the base class isLoading flag keeps a second
 * fetch from starting while one is pending.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.CityAdapter;
import com.dravivex.hr.adapter.ProvinceAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Province;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.CityUtil;
import com.dravivex.widget.TitleBar;

import java.util.List;

/**
 * 城市选择
 */
public class LoadingTwoCityActivity extends BaseActivity {

    ProvinceAdapter provinceAdapter;
    CityAdapter cityAdapter;

    ListView provinceList;
    ListView cityList;

    /**
     * Shows the dialog and sets isLoading before the request; a call while isLoading is true
     * returns without sending anything.
     */
    private void loadProvincesAndCities() {
        if (!isLoading) {
            loadingDialog.show();
            isLoading = true;
            ApiClient.getInstance(context).getLoadingProvincesAndCitys(new LoadCitiesCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("城市选择");

        provinceAdapter = new ProvinceAdapter(context);
        cityAdapter = new CityAdapter(context);

        provinceList = (ListView) findViewById(R.id.lv_province);
        cityList = (ListView) findViewById(R.id.lv_city);

        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);

        provinceList.setOnItemClickListener(new ProvinceClickListener(this));
        cityList.setOnItemClickListener(new CityClickListener2(this));

        // On the cached path the right list starts with the first province's cities; a non-null
        // but empty list would make get(0) throw.
        List<Province> loadingProvinces = CityUtil.getLoadingProvinceCity();
        if (loadingProvinces != null) {
            // The divider between the lists is made visible only on this cached path.
            findViewById(R.id.v_split).setVisibility(View.VISIBLE);
            provinceAdapter.refresh(loadingProvinces);
            cityAdapter.refresh(loadingProvinces.get(0).getCities());
        } else {
            loadProvincesAndCities();
        }
    }


    /**
     * Returning true makes the inflated menu_contacts items show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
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
