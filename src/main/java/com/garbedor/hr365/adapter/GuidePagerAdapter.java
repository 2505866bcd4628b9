/*
 * Supplies three guide pages to a view pager, each a GuideFragment created by
 * GuideFragment.getInstance for its position, 0 to 2.
 */
package com.garbedor.hr365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garbedor.hr365.ui.fragment.GuideFragment;

public class GuidePagerAdapter extends FragmentPagerAdapter {
	public GuidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		return GuideFragment.getInstance(position);
	}

	// Pages are kept instead of being destroyed when scrolled away.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
