/*
 * Shows a two-column province and city picker: tapping a province fills the city column with that
 * province's cities, and tapping a city posts a GetCity event and closes the screen. Province data
 * comes from CityConfigLoader.getProvinceCity() first. Only when that returns null is it fetched
 * from the server; the response is Base64-decoded and decrypted, a re-encoded copy is saved under
 * "province_city", and the decrypted Result is parsed into provinces. The inherited isRequesting
 * flag and progressDialog stop overlapping fetches, and both callbacks and requestEnd reset them.
 */
package com.garbedor.hr365.ui;

import android.app.Activity;
import android.content.Context;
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
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.widget.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 两级地址(省->市)
 */
public class TwoCityActivity extends BaseRequestActivity {

    /**
     * The left list holds provinces; the right list holds the cities of the most recently tapped
     * province.
     */
    private ListView provinceList, cityList;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;

    /**
     * goCode is copied into the GetCity event so its receiver can tell which caller asked.
     * FLAG_ACTIVITY_NEW_TASK is added because Android requires it when starting an activity from a
     * non-Activity context.
     */
    public static void start(Context context, int goCode) {
        Intent starter = new Intent(context, TwoCityActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra("twocity_go_code", goCode);
        context.startActivity(starter);
    }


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
                // Replaces the whole city list with the tapped province's cities, so the right
                // column always reflects the last tap.
                cityAdapter.refresh(provinceAdapter.getItem(position)
                        .getCities());
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = cityAdapter.getItem(position);
                GetCity getCity;
                // When the activity was opened without start(), there is no go code and the
                // no-argument GetCity constructor is used.
                if (getIntent().hasExtra("twocity_go_code")) {
                    getCity = new GetCity(getIntExtra("twocity_go_code"));
                } else {
                    getCity = new GetCity();
                }
                getCity.setCity(city);
                // The event is posted before finish(), and nothing is returned through setResult,
                // so callers must subscribe to GetCity to receive the choice.
                EventBusUtil.sendEvent(getCity);
                finish();
            }
        });
        List<Province> provinces = CityConfigLoader.getProvinceCity();

        if (provinces != null) {
            // The divider between the two lists is shown only once province data is available.
            findViewById(R.id.v_split).setVisibility(View.VISIBLE);
            provinceAdapter.refresh(provinces);
            // Assumes at least one province, because the first province's cities fill the right
            // column before any tap.
            cityAdapter.refresh(provinces.get(0).getCities());
        } else {
            loadProvinceCities();//加载省市数据
        }
    }

    /**
     * 加载省市数据
     */
    private void loadProvinceCities() {
        // A fetch already in flight makes further calls do nothing until a callback or requestEnd
        // clears the flag.
        if (!isRequesting) {
            progressDialog.show();
            isRequesting = true;
            DataApi.getInstance(context).getProvincesAndCitys(
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            progressDialog.dismiss();
                            isRequesting = false;
                            try {
                                //base64解码后解密
                                byte[] desContent = Base64.decode(responseBody, Base64.NO_WRAP);
                                // plainContent is the decrypted payload used for parsing below.
                                // The stored copy is CityConfigLoader.encode(plainContent),
                                // Base64-wrapped, under "province_city".
                                byte[] plainContent = CityConfigLoader.decode(desContent, CityConfigLoader.initDesKey());
                                byte[] data = CityConfigLoader.encode(plainContent);
                                //保存配置
                                AppUtils.saveConfigData("province_city", new String(Base64.encode(data, Base64.NO_WRAP)));
                                Result result = JSON.parseObject(plainContent, Result.class);
                                // When the result flag is false, no lists are filled and the
                                // screen stays empty without a message.
                                if (result.isResult()) {
                                    findViewById(R.id.v_split).setVisibility(View.VISIBLE);
                                    List<Province> provinces = JSON.parseArray(result.getData(), Province.class);
                                    if (provinces != null) {
                                        provinceAdapter.refresh(provinces);
                                        cityAdapter.refresh(provinces.get(0).getCities());
                                    }
                                }

                            } catch (Exception e) {
                                // Any decode, decrypt or parse failure is only printed, which
                                // leaves both lists as they were.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // On failure, only the dialog and flag are reset; nothing is retried,
                            // so the lists stay empty.
                            progressDialog.dismiss();
                            isRequesting = false;
                        }
                    });
        }
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void requestEnd() {
        progressDialog.dismiss();
        isRequesting = false;
    }

}
