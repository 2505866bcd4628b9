/*
 * Supplies six FAQ list pages to a view pager, each a FaqListFragment built with the adapter's
 * category and a per-tab type code. getPageTitle and getItem switch on the same positions, so a
 * tab title and its page match by index.
 */
package com.garbedor.hr365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garbedor.hr365.ui.fragment.FaqListFragment;

public class FaqPagerAdapter extends FragmentPagerAdapter {
	private int category;
	
	public FaqPagerAdapter(FragmentManager fm, int category) {
		super(fm);
		this.category = category;
	}

	@Override
	public int getCount() {
		// Must stay in step with the cases in getPageTitle and getItem; a position without a case
		// gets an empty title and a null fragment.
		return 6;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String s = "";
		
		switch(position){
		case 0:
			s = "全部";
			break;
		case 1:
			s = "养老";
			break;
			
		case 2:
			s = "医疗";
			break;
			
		case 3:
			s = "公积金";
			break;
			
		case 4:
			s = "生育";
			break;
			
		case 5:
			s = "工伤";
			break;
		}
		
		return s;
	}

	@Override
	public Fragment getItem(int position) {
		FaqListFragment f = null;
		
		// Tab order does not follow the code order: the first tab passes 99, and positions 1 to 5
		// pass 1, 2, 6, 5 and 4.
		switch(position){
		case 0:
			f = FaqListFragment.getInstance(category, 99);
			break;
		case 1:
			f = FaqListFragment.getInstance(category, 1);
			break;
			
		case 2:
			f = FaqListFragment.getInstance(category, 2);
			break;
			
		case 3:
			f = FaqListFragment.getInstance(category, 6);
			break;
			
		case 4:
			f = FaqListFragment.getInstance(category, 5);
			break;
			
		case 5:
			f = FaqListFragment.getInstance(category, 4);
			break;
		}
		
		return f;
	}

	// Pages are kept instead of being destroyed when scrolled away.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
