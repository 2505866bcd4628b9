/*
 * Builds the notices screen from per-user RedDot flags and a tabbed pager. The announcement and
 * message dot views, and the title bar's dot, are turned visible when RedDot reports a flag for
 * the current userId. A ViewPager backed by NoticesPagerAdapter is then bound to a
 * PagerSlidingTabStrip. Both dot views are handed, with the activity, to the page-change listener
 * set on the strip. Analytics pause/resume calls bracket the time the screen is in the foreground.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseTitleActivity;
import com.dravivex.hr.adapter.NoticesPagerAdapter;
import com.dravivex.hr.entity.RedDot;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.TitleBar;

/**
 * 消息中心
 */
public class NoticesActivity extends BaseTitleActivity {

    TitleBar titleBar;
    LinearLayout tabContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notices);

        setTitle("\u6d88\u606f\u4e2d\u5fc3");

        titleBar = getTitleBar();

        // The two dot views keep whatever visibility the layout gives them; this code only ever
        // makes them visible, never hides them.
        View redDotAnnouncement = findViewById(R.id.iv_red_dot_1);
        View redDotMessage = findViewById(R.id.iv_red_dot_2);

        if (RedDot.hasRedDot("msgAnnouncement", userId)) {
            redDotAnnouncement.setVisibility(View.VISIBLE);
        }
        if (RedDot.hasRedDot("msgMessage", userId)) {
            redDotMessage.setVisibility(View.VISIBLE);
        }
        if (RedDot.hasRedDot("msgCustomerService", userId)) {
            titleBar.showRedDot(true);
        }

        titleBar.setRightButton(R.drawable.ic_servicer, new ServiceClickListener(this));

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new NoticesPagerAdapter(getSupportFragmentManager()));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.v_tabs);
        tabs.setIndicatorColorResource(R.color.main_color);
        tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(3);
        tabs.setUnderlineHeight(3);
        // setViewPager must come after the pager has its adapter, because the strip reads the
        // pager's adapter to build one tab per page.
        tabs.setViewPager(pager);
        tabs.setTextColorResource(R.color.gray);

        // The strip's first child is the LinearLayout holding the tab views, kept in a field so
        // individual tabs can be reached after setup.
        tabContainer = (LinearLayout) tabs.getChildAt(0);

        // The listener goes on the strip rather than the pager because the strip installs itself
        // as the pager's page-change listener and forwards events; setting one on the pager
        // directly would replace the strip's own handling.
        tabs.setOnPageChangeListener(new PagerChangeListener(this, redDotAnnouncement, redDotMessage));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so analytics covers only the time this screen is in the
        // foreground.
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }
}
