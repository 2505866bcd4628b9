package com.dravivex.hr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.b.ApiClient;
import com.dravivex.hr.entity.City;

/**
 * Shows the query options for one city. Every button hands that same city object on to the screen
 * it opens.
 */
public class SelectQueryItemActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView( R.layout.activity_select_query_item);
       // The "city" extra must be present. Its name becomes the title, and the click handlers
       // below capture it as a final local.
       final City city = (City) getIntent().getSerializableExtra("city");
       setTitle(city.getName());

       ApiClient.getInstance(context).getFundUrl(city,new APIResponseHandler<GetFundUrlResponse>() {
           @Override
           public void onStart() {
               super.onStart();
           }

           @Override
           public void onFinish() {
           }

           @Override
           public void onFailure(Throwable error, String content) {
           }

           @Override
           public void onSuccess(GetFundUrlResponse response) {

           }
       });

        findViewById( R.id.btn_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent querySocialInsurance = new Intent( SelectQueryItemActivity.this,
                        QuerySocialInsuranceActivity.class );
                // The social insurance screen reads the city under the key "cityInfo", not "city".
                querySocialInsurance.putExtra( "cityInfo",city  );
                startActivity(querySocialInsurance );
            }
        } );

        findViewById( R.id.btn_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contacts receive a new City that carries only the phones and the province
                // fields, not the whole selected city.
                City city1 = new City();
                city1.setPhones(city.getPhones());
                city1.setProvinceId(city.getProvinceId());
                city1.setProvince(city.getProvince());
                starContactsWithCity(city1);
            }
        });

        findViewById( R.id.btn_fund_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectQueryItemActivity.this,QueryProvidentFundActivity.class);
                intent.putExtra("city",city);
                startActivity( intent );
            }
        });
    }
}
