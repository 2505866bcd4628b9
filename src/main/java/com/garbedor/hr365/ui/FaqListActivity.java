/*
 * Shows FAQ categories as swipeable pages under a tab strip, with the pager's fragments built for
 * the current city id, or 0 when no current city is set. The tab strip is bound to the pager, and
 * a page-change listener recolours the tab labels so only the selected one uses the main colour.
 * The first tab is coloured by hand at the end of initView, since no selection callback runs for
 * the starting page.
 */
package com.garbedor.hr365.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.FaqPagerAdapter;
import com.garbedor.hr365.ui.base.BaseTitleActivity;

public class FaqListActivity extends BaseTitleActivity {

    LinearLayout tabContainer;

    /**
     * Stays 0 when MApplication.currentCity is null, and is handed to FaqPagerAdapter as is.
     */
    private int cityId;

    @Override
    public int getViewRes() {
        return R.layout.activity_faq_list;
    }


    @Override
    public void init() {
        if (MApplication.currentCity != null) {
            cityId = MApplication.currentCity.getCityId();
        }
    }

    @Override
    protected void initView() {
        getTitleBar().setTitle("常见问答");
        ViewPager pager = (ViewPager) $(R.id.pager);
        pager.setAdapter(new FaqPagerAdapter(getSupportFragmentManager(), cityId));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.v_tabs);
        tabs.setIndicatorColorResource(R.color.main_color);
        tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(3);
        tabs.setUnderlineHeight(3);
        tabs.setViewPager(pager);
        tabs.setTextColorResource(R.color.gray);

        // The strip's first child holds the tab views; they are cast to TextView for recolouring,
        // so each tab must be a TextView.
        tabContainer = (LinearLayout) tabs.getChildAt(0);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Example: selecting page 2 of 4 gives tab 2 the main colour and tabs 0, 1 and 3
                // gray.
                for (int k = 0; k < tabContainer.getChildCount(); k++) {
                    TextView tabView = (TextView) tabContainer.getChildAt(k);
                    if (k == i) {
                        tabView.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        tabView.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        ((TextView) tabContainer.getChildAt(0)).setTextColor(getResources().getColor(R.color.main_color));
    }

    @Override
    public void onClick(View v) {

    }
}
