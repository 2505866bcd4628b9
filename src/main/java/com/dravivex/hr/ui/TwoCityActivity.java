/*
 * Shows a two-column province and city picker; choosing a province marks it and fills the
 * right-hand list with its cities. Provinces come from CityUtil when it returns a list. Otherwise
 * they are fetched from the server, stored as JSON under "provinces" and shown the same way.
 * Either way, the first province's cities fill the city list at start, so the province list needs
 * at least one entry.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.a.CityAdapter;
import com.dravivex.hr.a.ProvinceAdapter;
import com.dravivex.hr.b.ApiClient;
import com.dravivex.hr.entity.Province;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.CityUtil;
import com.dravivex.widget.TitleBar;
import com.google.gson.Gson;

import java.util.List;

public class TwoCityActivity extends BaseActivity {

    ProvinceAdapter provinceAdapter;
    CityAdapter cityAdapter;
    ListView provinceList;
    ListView cityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_contacts );

        TitleBar titleBar = (TitleBar) findViewById( R.id.v_title );
        titleBar.setTitle( "城市选择" );
        provinceAdapter = new ProvinceAdapter( context );
        cityAdapter = new CityAdapter( context );
        provinceList = (ListView) findViewById( R.id.lv_province );
        cityList = (ListView) findViewById( R.id.lv_city );
        provinceList.setAdapter( provinceAdapter );
        cityList.setAdapter( cityAdapter );

        provinceList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The selected position is recorded in the province adapter before the city
                // adapter is refilled with that province's cities.
                provinceAdapter.setSelectPosition(position);
                cityAdapter.refresh(provinceAdapter.getItem(position).getCities());
            }
        } );

        cityList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

            }
        } );

        List<Province> provinces = CityUtil.getProvinceCity();
        if ( provinces != null ) {
            // The divider between the two lists is made visible only once province data is
            // available.
            findViewById( R.id.v_split ).setVisibility( View.VISIBLE );
            provinceAdapter.refresh( provinces );
            cityAdapter.refresh( provinces.get( 0 ).getCities() );
        } else {
            loadProvincesAndCitys();
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.menu_contacts, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        // The settings menu item is consumed without any action.
        if ( id == R.id.action_settings )
            return true;
        return super.onOptionsItemSelected( item );
    }

    private void loadProvincesAndCitys() {
        // The isLoading flag stops a second request while one is in flight. onFinish clears it and
        // dismisses the dialog, whether the request succeeded or failed.
        if ( !isLoading ) {
            loadingDialog.show();
            isLoading = true;
            ApiClient.getInstance( context ).getProvincesAndCitys( new APIResponseHandler<GetResponse>() {
                @Override
                public void onFailure( Throwable error, String content ) {
                    super.onFailure( error, content );
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                    isLoading = false;
                }

                @Override
                public void onSuccess( GetResponse response ) {

                    // Both a zero code and a non-null list are required. Anything else, including
                    // a successful call with no data, shows an error toast and leaves the lists
                    // empty.
                    if ( response.code == 0 && response.data.datas != null ) {
                        List<Province> provinces = response.data.datas;
                        findViewById( R.id.v_split ).setVisibility( View.VISIBLE );
                        // The whole data object, not only the province list, is serialized with
                        // Gson before it is stored.
                        AppUtils.storeData("provinces",new Gson().toJson(response.data));
                        provinceAdapter.refresh( provinces );
                        cityAdapter.refresh( provinces.get( 0 ).getCities() );
                    } else {
                        ToastUtil.showLongToast("获取城市信息错误");
                    }
                }
            } );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume( this );
    }

}
