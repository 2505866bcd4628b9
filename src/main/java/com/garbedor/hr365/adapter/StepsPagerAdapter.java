/*
 * Creates the page fragment for each position of a seven-page pager. FragmentPagerAdapter calls
 * getItem only when a position has no fragment yet, so each page is built once and then kept by
 * the fragment manager.
 */
package com.garbedor.hr365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garbedor.hr365.ui.fragment.CustomerInfoFragment;
import com.garbedor.hr365.ui.fragment.GetIdCardImageFragment;
import com.garbedor.hr365.ui.fragment.NoSetProductInfoFragment;
import com.garbedor.hr365.ui.fragment.OptionsFragment;
import com.garbedor.hr365.ui.fragment.SelectProductCityFragment;
import com.garbedor.hr365.ui.fragment.SetOrderInfoFragment;
import com.garbedor.hr365.ui.fragment.SeventhStepFragment;

/**
 * Pages of the self-service flow, in the step numbers SelfServiceStepsActivity.gotoStep uses:
 * 0 city, 1 customer, 2 ID-card photos, 3 order info (city with a product), 4 order info (city
 * without a product), 5 options, 6 done (back closes the activity there).
 */
public class StepsPagerAdapter extends FragmentPagerAdapter {

    public StepsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SelectProductCityFragment();
            case 1:
                return new CustomerInfoFragment();
            case 2:
                return new GetIdCardImageFragment();
            case 3:
                return new SetOrderInfoFragment();
            case 4:
                return new NoSetProductInfoFragment();
            case 5:
                return new OptionsFragment();
            // Every position outside 0 to 5, including 6, falls here, so the last page is also
            // made for any out-of-range position.
            default:
                return new SeventhStepFragment();
        }
    }

    @Override
    public int getCount() {
        // This must stay in step with the switch: 7 covers positions 0 to 6, and changing one
        // without the other adds or drops a page.
        return 7;
    }
}
