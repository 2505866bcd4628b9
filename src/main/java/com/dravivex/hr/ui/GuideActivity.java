/*
 * Shows the intro pages from GuidePagerAdapter in a ViewPager and intercepts the back key to ask
 * for confirmation before leaving the app.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseTitleActivity;
import com.dravivex.hr.adapter.GuidePagerAdapter;
import com.dravivex.hr.util.AppUtils;

/**
 * 引导页
 */
public class GuideActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity is not finished by default; what
        // happens on confirm is up to ExitDialogCallback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.createConfrmDialog(activity, "确定退出应用?", new ExitDialogCallback(this)).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
