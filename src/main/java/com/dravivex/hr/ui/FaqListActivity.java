/*
 * Shows the FAQ screen as swipeable pages from FaqPagerAdapter, built for the current city's id,
 * with a PagerSlidingTabStrip bound to the pager as its tab row and page change listener.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseTitleActivity;
import com.dravivex.hr.MApplication;
import com.dravivex.hr.adapter.FaqPagerAdapter;

public class FaqListActivity extends BaseTitleActivity {

    private int cityId;
    LinearLayout tabContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_list);
        getTitleBar().setTitle("常见问答");
        // Without a current city, cityId keeps its default 0, and that 0 is what the adapter
        // receives.
        if (MApplication.currentCity != null) {
            cityId = MApplication.currentCity.getCityId();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FaqPagerAdapter(getSupportFragmentManager(), cityId));
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.v_tabs);
        indicator.setIndicatorColorResource(R.color.main_color);
        indicator.setShouldExpand(true);
        indicator.setIndicatorHeight(3);
        indicator.setUnderlineHeight(3);
        indicator.setViewPager(pager);
        indicator.setTextColorResource(R.color.gray);

        // The strip's first child is its row of tab views, kept in a field so it can be reached
        // after onCreate.
        tabContainer = (LinearLayout) indicator.getChildAt(0);
        // The listener is set on the strip, not the pager, because the strip installs its own
        // listener on the pager in setViewPager and forwards page events to this one.
        indicator.setOnPageChangeListener(new FaqPageChangeListener(this));

    }
}
