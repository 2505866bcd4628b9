/*
 * Shows the account id with the user's city and local city. The city names come first from config
 * and then from the server profile, which overwrites and re-caches them. Both city rows open
 * TwoCityActivity, and selectMode records which row was tapped. When a GetCity event later arrives
 * on the EventBus, the matching city is changed on the server. The title bar's right button logs
 * out and returns to SplashActivity.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.util.AnalyticsEvents;

import de.greenrobot.event.EventBus;

public class SetUserInfoActivity extends BaseActivity {
    /**
     * A value of 1 means the next GetCity event changes the city; 0, the default, means it changes
     * the local city. The value keeps its last setting, so any later GetCity applies to the row
     * tapped last.
     */
    int selectMode = 0;
    TextView cityText;
    TextView localCityText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_set_user_info );
        setTitle( "我的资料" );

        ( (TextView) findViewById( R.id.tv_phone_title ) ).setText( ConfigStore.getConfigValue("account_id") );
        cityText = (TextView) findViewById( R.id.tv_city_title );
        localCityText = (TextView) findViewById( R.id.tv_local_city_title );

        findViewById( R.id.ll_city_select ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                selectMode = 1;
                Intent intent = new Intent( SetUserInfoActivity.this, TwoCityActivity.class );
                startActivity( intent );
            }
        } );

        findViewById( R.id.ll_local_city_select ).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                selectMode = 0;
                Intent intent = new Intent( SetUserInfoActivity.this, TwoCityActivity.class );
                startActivity( intent );
            }
        } );

        getTitleBar().setRightButton("退出登录", new View.OnClickListener() {
            @Override public void onClick( View v ) {
                // Clears the stored key and the login flag before relaunching the splash screen
                // and closing this one.
                AppConfig2.setKey("none");
                AppConfig2.setLogin(false);
                startActivity( SplashActivity.class );
                finish();
            }
        });

        // The btn_logout button opens SetUserPasActivity; logging out is done by the title-bar
        // button.
        findViewById( R.id.btn_logout ).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                Intent updateIntent = new Intent( context, SetUserPasActivity.class );
                startActivity( updateIntent );
            }
        } );
        // Cached names are shown at once, so the rows are not blank while loadUserInfo waits for
        // the server.
        String lastCityText = AppUtils.getConfigData("userInfo_city");
        String lastLocalCityText = AppUtils.getConfigData("userInfo_local_city");
        if(lastCityText != null){cityText.setText(lastCityText);}
        if(lastLocalCityText != null){localCityText.setText(lastLocalCityText);}
        loadUserInfo();
    }

    private void loadUserInfo() {
        DataApi.getInstance( context).getMeInfo(new ResultCallback() {
            @Override
            public void onSuccess(Result response) {
                if (!response.isResult()) return;
                // Reads data.user.city.name into the city row and data.user.userCity.name into the
                // local-city row, and caches both under the same keys that onCreate reads.
                JSONObject userInfo = JSON.parseObject(response.getData()).getJSONObject("user");
                cityText.setText(userInfo.getJSONObject("city").getString("name"));
                localCityText.setText(userInfo.getJSONObject("userCity").getString("name"));
                AppUtils.saveConfigData("userInfo_city",userInfo.getJSONObject("city").getString("name"));
                AppUtils.saveConfigData("userInfo_local_city",userInfo.getJSONObject("userCity").getString("name"));

            }
        });
    }

    public void onEvent( GetCity getCity ) {
        if ( getCity.getCity() != null ) {
            if ( selectMode == 1 ) {
                changeCity( getCity.getCity() );
            } else
                changeLocalCity( getCity.getCity() );
        }
    }

    private void changeCity( final City city ) {
        // The new name is shown before the server replies. A successful result sets it again and
        // caches it, while a failed result leaves the shown name changed and the cache untouched.
        DataApi.getInstance(context).changeUserCity(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result response) {
                if (!response.isResult()) return;
                cityText.setText(city.getName());
                AppUtils.saveConfigData("userInfo_city",city.getName());
            }


        });
        cityText.setText(city.getName());
    }

    private void changeLocalCity(final City city) {
        DataApi.getInstance(context).changeUserLocalCity(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result response) {
                if (!response.isResult()) return;
                localCityText.setText(city.getName());
                AppUtils.saveConfigData("userInfo_local_city",city.getName());
            }


        });
        localCityText.setText(city.getName());
    }


    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsEvents.onPause( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.onResume( this );
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering only in onDestroy keeps this screen subscribed while
        // it is stopped behind another activity, such as TwoCityActivity.
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().unregister( this );
        }
    }

}
