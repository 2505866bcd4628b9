/*
 * Shows a two-column picker of provinces and cities loaded from CityConfigLoader, and hands the
 * chosen city back through EventBus. Tapping a province refills the city column with that
 * province's cities. Tapping a city posts a GetCity event carrying it and closes the screen, so
 * whichever subscriber receives GetCity gets the choice. Both adapters are created and attached to
 * their lists before the loaded data is pushed into them.
 */
package com.garbedor.hr365.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.CityAdapter;
import com.garbedor.hr365.adapter.ProvinceAdapter;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Province;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Requires: contains province select and city select.
 */
public class LoadingTwoCityActivity extends BaseRequestActivity {

    ListView provinceList;
    ListView cityList;
    ProvinceAdapter provinceAdapter;
    CityAdapter cityAdapter;

    @Override
    public int getViewRes() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void initView() {
        ((TitleBar) $(R.id.v_title)).setTitle("城市选择");
        provinceAdapter = new ProvinceAdapter(context);
        cityAdapter = new CityAdapter(context);
        provinceList = (ListView) $(R.id.lv_province);
        cityList = (ListView) $(R.id.lv_city);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city column is replaced wholesale with the tapped province's cities, and the
                // tapped position indexes provinceAdapter directly.
                cityAdapter.refresh(provinceAdapter.getItem(position).getCities());
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = cityAdapter.getItem(position);
                // The choice leaves this screen only through this event, and no activity result is
                // set before finish().
                GetCity event = new GetCity();
                event.setCity(city);
                EventBus.getDefault().post(event);
                finish();
            }
        });
        // When the loader returns null, both columns stay empty and the split view is not made
        // visible. Otherwise the first province's cities are shown until another province is
        // tapped.
        List<Province> array = CityConfigLoader.getProvinceCity();
        if (array != null) {
            $(R.id.v_split).setVisibility(View.VISIBLE);
            provinceAdapter.refresh(array);
            cityAdapter.refresh(array.get(0).getCities());
        }
    }

    @Override
    public void onClick(View v) {

    }
}
