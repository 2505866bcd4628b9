/*
 * Shows a two-column province and city picker. onCreate fills the province list from CityUtil's
 * data and the city list with the first province's cities. If that data is null, it instead
 * requests provinces and cities from the server while the loading dialog is shown. Taps on either
 * list go to their own listeners, which receive this activity.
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

public class ContactsActivity extends BaseActivity {
    ListView cityList;
    ListView provinceList;

    ProvinceAdapter provinceAdapter;

    CityAdapter cityAdapter;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);

        titleBar.setTitle("\u9009\u62e9\u67e5\u8be2\u7684\u57ce\u5e02");


        provinceAdapter = new ProvinceAdapter(context);
        cityAdapter = new CityAdapter(context);
        provinceList = (ListView) findViewById(R.id.lv_province);
        cityList = (ListView) findViewById(R.id.lv_city);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        provinceList.setOnItemClickListener(new ProvinceItemClickListener(this));
        cityList.setOnItemClickListener(new CityItemClickListener(this));
        List<Province> provinces = CityUtil.getProvinceCity();
        // A non-null list must contain at least one province, because get(0) throws on an empty
        // list.
        if (provinces != null) {
            // The divider is made visible only on this path, not when data is loaded from the
            // server.
            findViewById(R.id.v_split).setVisibility(View.VISIBLE);
            provinceAdapter.refresh(provinces);
            cityAdapter.refresh(provinces.get(0).getCities());
        } else {
            loadProvinces();
        }


    }

    private void loadProvinces() {
        // The inherited loading flag prevents repeat requests while the first one is pending.
        if (!loading) {
            loadingDialog.show();
            loading = true;
            ApiClient.getInstance(context).getProvincesAndCitys(new ProvinceCallback(this));
        }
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
