/*
 * Pages the four main tabs, in order home, articles, Q&A and "my", in a FragmentPagerAdapter. Each
 * fragment is created on first request and cached in its field. destroyItem is overridden to do
 * nothing, so pages that scroll out of range are never torn down.
 */
package com.garbedor.hr365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.ui.fragment.tab.ArticleFragment;
import com.garbedor.hr365.ui.fragment.tab.HomeFragment;
import com.garbedor.hr365.ui.fragment.tab.MyFragment;
import com.garbedor.hr365.ui.fragment.tab.QA3Fragment;

public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    HomeFragment homeFragment;
    ArticleFragment articleFragment;
    QA3Fragment qaFragment;
    MyFragment myFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 3 returns null; getCount limits the pager to those four.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Each field only ever holds an instance created here; no instantiateItem override
                // refreshes it from the FragmentManager.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                fragment = homeFragment;
                break;
            case 1:
                if (articleFragment == null) {
                    articleFragment = new ArticleFragment();
                }
                fragment = articleFragment;
                break;
            case 2:
                if (qaFragment == null) {
                    qaFragment = new QA3Fragment();
                }
                fragment = qaFragment;
                break;
            case 3:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                }
                fragment = myFragment;
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem.
        return 4;
    }


    // Fragments are kept and never destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    public void refresh(int position){
        switch (position) {
            default:
                break;
        }
    }

    public void cityChange(City city) {
    }
}
