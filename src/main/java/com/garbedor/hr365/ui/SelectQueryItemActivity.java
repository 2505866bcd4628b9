/*
 * Shows query options for one city, which arrives in the launching intent as a serialized City
 * under "city"; the screen title is set to the city's name. A fund-URL request is sent at start,
 * but its callbacks do nothing with the result. Each of the three buttons opens a full-window
 * browser at mobileBaseUrl plus "city_content/", the city id and a page name.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.View;

import com.garbedor.hr365.R;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Result;

public class SelectQueryItemActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView( R.layout.activity_select_query_item);
       // The extra must be present, because its name is read at once. The variable is final so the
       // click listeners can capture it.
       final City city = (City) getIntent().getSerializableExtra("city");
       setTitle(city.getName());

       DataApi.getInstance(context).getFundUrl(city,new ResultCallback() {
           @Override
           public void onStart() {
               super.onStart();
           }

           @Override
           public void onFinish() {
           }

           @Override
           public void onSuccess(Result response) {

           }
       });

        findViewById( R.id.btn_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a city id of 12, this opens mobileBaseUrl + "city_content/12/account_check".
                BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + city.getCityId() + "/account_check", context);
            }
        } );

        findViewById( R.id.btn_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city's service contacts are its address-book page.
                BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + city.getCityId() + "/address_book", context);
            }
        });

        findViewById( R.id.btn_fund_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + city.getCityId() + "/fund_check", context);
            }
        });
    }
}
