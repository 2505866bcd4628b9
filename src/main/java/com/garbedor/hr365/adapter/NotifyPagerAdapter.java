/*
 * Pages two notification lists: system announcements at position 0 and user messages at position
 * 1. Each fragment is created on first request and cached. destroyItem does nothing, so neither
 * page is torn down.
 */
package com.garbedor.hr365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.garbedor.hr365.ui.base.BaseListFragment;
import com.garbedor.hr365.ui.fragment.SystemNotifyFragment;
import com.garbedor.hr365.ui.fragment.UserNotifyFragment;

public class NotifyPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	SystemNotifyFragment systemNotifyFragment;
	UserNotifyFragment userNotifyFragment;

	public NotifyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Typed as BaseListFragment, so both notification fragments must extend it; positions
		// other than 0 and 1 return null.
		BaseListFragment fragment = null;
		switch (position) {
		case 0:
			if (systemNotifyFragment == null) {
				systemNotifyFragment = new SystemNotifyFragment();
			}
			fragment = systemNotifyFragment;
			break;
		case 1:
			if (userNotifyFragment == null) {
				userNotifyFragment = new UserNotifyFragment();
			}
			fragment = userNotifyFragment;
			break;

		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Any position other than 0 gets the messages title.
		return position == 0 ? "公告" : "消息";
	}

	// Fragments are kept and never destroyed
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

}
