/*
 * Pages a fixed three-step update guide, asking UpdateGuideFragment for the page fragment at each
 * position.
 */
package com.garbedor.hr365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.garbedor.hr365.ui.fragment.UpdateGuideFragment;

public class UpdateGuidePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public UpdateGuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        return UpdateGuideFragment.getInstance(position);
    }

    /**
     * Leaving this empty skips the superclass detach, so page fragments stay attached after they
     * are scrolled away.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
