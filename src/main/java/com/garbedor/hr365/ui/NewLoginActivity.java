/*
 * Hosts a two-page login screen: a ViewPager filled by LoginPagerAdapter, with a
 * PagerSlidingTabStrip above it. The selected page decides which login method the shared login
 * button uses. Page changes recolor the tab labels and pass the new index to the adapter, and the
 * login button hands the current index to the adapter. After a successful login,
 * loginSucceedFinishGo reads the go_code extra set by start to pick an optional next screen, then
 * closes this one. The need_finish extra decides whether the register button opens
 * RegisterActivity or only closes this screen.
 */
package com.garbedor.hr365.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.LoginPagerAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.ui.base.BaseTitleActivity;

public class NewLoginActivity extends BaseTitleActivity {

    LoginPagerAdapter loginAdapter;
    ViewPager viewPager;
    LinearLayout tabContainer;
    boolean needFinish;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because starting an
     * activity from such a context needs a task. goCode is read back by loginSucceedFinishGo,
     * where 0 or less means no follow-up screen.
     */
    public static void start(Context context, int goCode) {
        Intent it = new Intent(context, NewLoginActivity.class);
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        it.putExtra("go_code", goCode);
        context.startActivity(it);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_new_login;
    }

    /**
     * Switches the pager to its second page, index 1.
     */
    public void goToLoginFragment() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void init() {
        super.init();
        // Defaults to false, so a plain start leaves the register button opening RegisterActivity.
        needFinish = getIntent().getBooleanExtra("need_finish", false);
    }

    @Override
    protected void initView() {
        setTitle("登录");
        // The returned view is unused; onClick below is where this id is handled.
        $(R.id.btn_register);
        viewPager = (ViewPager) findViewById(R.id.pager);
        loginAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(loginAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.v_tabs);
        tabs.setIndicatorColorResource(R.color.main_color);
        tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(3);
        tabs.setUnderlineHeight(3);
        tabs.setViewPager(viewPager);
        tabs.setDividerColor(getResources().getColor(R.color.transparent));
        tabs.setTextColorResource(R.color.gray);

        // The strip's first child holds one view per tab, and each one is cast to TextView, so
        // every tab must be a text tab.
        tabContainer = (LinearLayout) tabs.getChildAt(0);
        TextView tab;
        for (int j = 0; j < tabContainer.getChildCount(); j++) {
            tab = (TextView) tabContainer.getChildAt(j);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.getPaint().setFakeBoldText(false);
        }

        // The listener only reacts to later selections; tab 0 starts selected, so it is
        // highlighted by hand once the listener is set.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the adapter's active page in step with the pager, then paints only the
                // selected tab in main_color and the rest in gray.
                loginAdapter.changePhoneNo(position);
                for (int j = 0; j < tabContainer.getChildCount(); j++) {
                    TextView tabTv = (TextView) tabContainer.getChildAt(j);
                    if (j == position) {
                        tabTv.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        tabTv.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        ((TextView) tabContainer.getChildAt(0)).setTextColor(getResources().getColor(R.color.main_color));
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs in with the method of the visible page, then hides the soft keyboard.
                loginAdapter.login(viewPager.getCurrentItem());
                AppUtils.hideKb(context);
            }
        });
    }

    public void loginSucceedFinishGo() {
        int goCode = getIntent().getIntExtra("go_code", 0);
        // Example: go_code 1002 opens the share page in WebDetailActivity before finishing; any
        // other positive code, or the default 0, only finishes.
        if (goCode > 0) {
            switch (goCode) {
                case 1001:
                    startActivity(MyLuckMoneyActivity.class);
                    break;
                case 1002:
                    WebDetailActivity.startBrowser(Urls.sharePoliteUrl, "re_share_gift", null, context);
                    break;
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // If this screen was opened with need_finish set, closing it returns to the
                // previous screen instead of stacking another RegisterActivity. The register
                // screen opened here always gets need_finish true.
                if (needFinish) {
                    finish();
                } else {
                    Intent it = new Intent(context, RegisterActivity.class);
                    it.putExtra("need_finish", true);
                    startActivity(it);
                }
                break;
        }
    }

    /**
     * Any CloseActivity event delivered to this instance closes the screen.
     */
    public void onEvent(CloseActivity event) {
        finish();
    }

}
