/*
 * Entry screen of the self-service social-insurance payment flow. It sets the page title, opens
 * SelfServiceStepsActivity from one button and SelfServiceVideoActivity from the other, and
 * reports each pause and resume to AnalyticsHelper.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.view.View;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.TitleBar;

public class SelfServiceStartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_self_service_start );

        TitleBar titleBar = (TitleBar) findViewById( R.id.v_title );
        titleBar.setTitle( "自助缴社保" );

        findViewById( R.id.btn_do_self_service ).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                startActivity( SelfServiceStepsActivity.class );
            }
        } );

        findViewById( R.id.btn_start ).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                startActivity( SelfServiceVideoActivity.class );
            }
        } );
    }

    /**
     * Analytics is told of each pause here and of each resume in onResume, in both cases after the
     * superclass has handled the event.
     */
    @Override protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause( this );
    }

    @Override protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume( this );
    }
}
