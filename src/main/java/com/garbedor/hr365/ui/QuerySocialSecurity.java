package com.garbedor.hr365.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.widget.cityselect.HotCityAdapter;

import java.util.List;

/**
 * Lets the user choose a city, from a grid of hot cities or through a separate city picker, for a
 * query selected by the "type" extra: 1 social security, 2 housing fund, 3 service agencies. For
 * types 1 to 3 a chosen city opens a full-window browser page built from Urls.mobileBaseUrl, the
 * city id and a path suffix for that type. Type 0, the default, opens SelectQueryItemActivity with
 * the City instead. Grid taps and GetCity events use the same branching.
 */
public class QuerySocialSecurity extends BaseRequestActivity {

    GridView gridView;
    HotCityAdapter citySelector;
    int queryType;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android needs it to
     * start an activity from such a context.
     */
    public static void startQuerySocialSecurityByType(Context context, int queryType) {
        Intent intent = new Intent(context, QuerySocialSecurity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("type", queryType);
        context.startActivity(intent);
    }

    // 1社保查询 2公积金查询 3服务机构
    @Override
    protected void initView() {
        queryType = getIntent().getIntExtra("type", 0);
        // Types outside 1 to 3 set no title here.
        switch (queryType) {
            case 1:
                setTitle("社保查询");
                break;
            case 2:
                setTitle("公积金查询");
                break;
            case 3:
                setTitle("服务机构");
                break;
        }
        gridView = (GridView) $(R.id.gv_list);
        citySelector = new HotCityAdapter(context);
        gridView.setAdapter(citySelector);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = citySelector.getItem(position);
                //1社保查询 2公积金查询 3服务机构
                if (queryType > 0) {
                    switch (queryType) {
                        case 1:
                            BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + city.getCityId() + "/account_check", context);
                            break;
                        case 2:
                            BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + city.getCityId() + "/fund_check", context);
                            break;
                        case 3:
                            BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + city.getCityId() + "/address_book", context);
                            break;
                    }
                } else {
                    // With no query type, the selected City goes as the "city" extra to the next
                    // screen, which picks the query.
                    Intent intent = new Intent(context, SelectQueryItemActivity.class);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }

            }
        });
        $(R.id.btn_select_city);
        // Hot cities come from CityConfigLoader; if it returns null the grid stays empty.
        List<City> cities = CityConfigLoader.getHotCity();
        if (null != cities) {
            citySelector.refresh(cities);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The city picker is opened from here; a city chosen there comes back through
            // onEvent(GetCity).
            case R.id.btn_select_city:
                startActivity(TwoCityActivity.class);
                break;
        }
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_query_ss;
    }

    /**
     * Handles a city chosen in the picker the same way as a grid tap, using the City carried by
     * the event.
     */
    public void onEvent(GetCity getCity) {
        //1社保查询 2公积金查询 3服务机构
        if (queryType > 0) {
            switch (queryType) {
                case 1:
                    BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + getCity.getCity().getCityId() + "/account_check", context);
                    break;
                case 2:
                    BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + getCity.getCity().getCityId() + "/fund_check", context);
                    break;
                case 3:
                    BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + getCity.getCity().getCityId() + "/address_book", context);
                    break;
            }
        } else {
            Intent intent = new Intent(context, SelectQueryItemActivity.class);
            intent.putExtra("city", getCity.getCity());
            startActivity(intent);
        }


    }
}
