/*
 * Shows the hot-city list from CityUtil in a grid. Grid item taps and the separate select-city
 * button are handled by listener objects that each receive this activity.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.widget.GridView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.util.CityUtil;
import com.dravivex.widget.cityselect.CitySelectAdapter;

import java.util.List;

public class QuerySocialSecurity extends BaseActivity {

    GridView gridView;

    CitySelectAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_query_ss);

        setTitle("\u793e\u4fdd\u67e5\u8be2");

        gridView = (GridView) findViewById(R.id.gv_list);
        cityAdapter = new CitySelectAdapter(context);
        gridView.setAdapter(cityAdapter);
        gridView.setOnItemClickListener(new CityItemClickListener2(this));

        findViewById(R.id.btn_select_city).setOnClickListener(new SelectCityClickListener(this));

        List<City> cities = CityUtil.getHotCity();
        // A null list leaves the grid empty rather than passing null to the adapter.
        if (cities != null) {
            cityAdapter.refresh(cities);
        }
    }
}
