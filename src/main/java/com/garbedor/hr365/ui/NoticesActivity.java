/*
 * Message center screen with two tabbed pages from NotifyPagerAdapter. A red dot on each tab shows
 * when RedDot reports unread items under msgAnnouncement or msgMessage. Selecting a page recolors
 * the tab labels and marks that page's key as read, which hides its dot. Page 0 maps to
 * msgAnnouncement and every other index maps to msgMessage.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garbedor.hr365.BaseFragment2;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.NotifyPagerAdapter;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.widget.TitleBar;

public class NoticesActivity extends BaseFragment2 {

    TitleBar titleBar;
    LinearLayout tabContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_notices);

        setTitle("消息中心");
        titleBar = getTitleBar();

        // The dots are only made visible here; after that, only a page selection hides them.
        final View noticeRedDot = findViewById(R.id.iv_red_dot_1);
        final View msgRedDot = findViewById(R.id.iv_red_dot_2);

        if (RedDot.hasRedDot("msgAnnouncement")) {
            noticeRedDot.setVisibility(View.VISIBLE);
        }
        if (RedDot.hasRedDot("msgMessage")) {
            msgRedDot.setVisibility(View.VISIBLE);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new NotifyPagerAdapter(getSupportFragmentManager()));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.v_tabs);
        tabs.setIndicatorColorResource(R.color.main_color);
        tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(3);
        tabs.setUnderlineHeight(3);
        tabs.setViewPager(viewPager);
        tabs.setTextColorResource(R.color.gray);
        // The strip's first child holds the tab views, and the listener casts each one to
        // TextView.
        tabContainer = (LinearLayout) tabs.getChildAt(0);

        // Tab 0 is colored by hand after this, because the listener only acts on later selections.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                TextView tab;
                for (int j = 0; j < tabContainer.getChildCount(); j++) {
                    tab = (TextView) tabContainer.getChildAt(j);
                    if (j == position) {
                        tab.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        tab.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
                // Example: selecting index 1 clears msgMessage and hides msgRedDot, while the
                // announcement dot keeps its state.
                if (position == 0) {
                    RedDot.setHasReadRedDot("msgAnnouncement");
                    noticeRedDot.setVisibility(View.INVISIBLE);
                } else {
                    RedDot.setHasReadRedDot("msgMessage");
                    msgRedDot.setVisibility(View.INVISIBLE);
                }
            }
        });
        ((TextView) tabContainer.getChildAt(0)).setTextColor(getResources().getColor(R.color.main_color));
    }
}
