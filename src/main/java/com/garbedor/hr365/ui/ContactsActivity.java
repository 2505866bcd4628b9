/*
 * Lets the user pick a city by province in two linked lists. Tapping a province fills the city
 * list with its cities; tapping a city opens SelectQueryItemActivity with that city and closes
 * this screen. Province data comes from CityConfigLoader when it returns a list. Otherwise it is
 * downloaded, decoded, cached in config data under "province_city", and shown.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.CityAdapter;
import com.garbedor.hr365.adapter.ProvinceAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Province;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.widget.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 选择查询城市
 */
public class ContactsActivity extends BaseRequestActivity
{
    ProvinceAdapter provinceAdapter;
    CityAdapter cityAdapter;

    ListView provinceList;
    ListView cityList;

    @Override
    public int getViewRes()
    {
        return R.layout.activity_contacts;
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    protected void initView()
    {
        ((TitleBar)$(R.id.v_title)).setTitle("选择查询的城市");
        provinceAdapter = new ProvinceAdapter(context);
        cityAdapter = new CityAdapter(context);
        provinceList = (ListView)$(R.id.lv_province);
        cityList = (ListView)$(R.id.lv_city);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Replaces the city list with the tapped province's cities.
                cityAdapter.refresh(provinceAdapter.getItem(position).getCities());
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                City city = cityAdapter.getItem(position);
                Intent intent = new Intent(context, SelectQueryItemActivity.class);
                // The city travels as an intent extra, so City has to be Serializable or
                // Parcelable for this putExtra overload.
                intent.putExtra("city", city);
                startActivity(intent);
                // finish removes this picker from the back stack, so going back from the next
                // screen skips it.
                finish();
            }
        });

        List<Province> provinces = CityConfigLoader.getProvinceCity();
        if (provinces != null)
        {
            // The divider becomes visible only once province data is present, and the first
            // province's cities are shown at the start.
            $(R.id.v_split).setVisibility(View.VISIBLE);
            provinceAdapter.refresh(provinces);
            cityAdapter.refresh(provinces.get(0).getCities());
        }
        else
        {
            loadProvinces();
        }
    }

    /**
     * isRequesting blocks a second download while one is running. Both it and the loading dialog
     * are reset on success and on failure.
     */
    private void loadProvinces()
    {
        if (isRequesting)
        {
            return;
        }

        loadingDialog.show();
        isRequesting = true;
        DataApi.getInstance(context).getProvincesAndCitys(new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                loadingDialog.dismiss();
                isRequesting = false;
                try
                {
                    // The body is Base64-decoded, then decoded with the key from
                    // CityConfigLoader.initDesKey to get the JSON of a Result. Those bytes are
                    // passed through CityConfigLoader.encode and saved as Base64 under
                    // "province_city" before parsing, so the cache is written even if the result
                    // reports failure.
                    responseBody = Base64.decode(responseBody,Base64.NO_WRAP);
                    byte[] decodeData = CityConfigLoader.decode(responseBody, CityConfigLoader.initDesKey());
                    responseBody = CityConfigLoader.encode(decodeData);
                    AppUtils.saveConfigData("province_city", new String(Base64.encode(responseBody,Base64.NO_WRAP)));
                    Result result = JSON.parseObject(decodeData, Result.class);
                    if (result.isResult())
                    {
                        findViewById(R.id.v_split).setVisibility(View.VISIBLE);
                        List<Province> provinces = JSON.parseArray(result.getData(), Province.class);
                        if (provinces != null)
                        {
                            provinceAdapter.refresh(provinces);
                            cityAdapter.refresh(provinces.get(0).getCities());
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any decode or parse failure is only logged. The lists keep their previous
                    // contents, and the dialog has already been dismissed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                loadingDialog.dismiss();
                isRequesting = false;
            }
        });
    }
}
