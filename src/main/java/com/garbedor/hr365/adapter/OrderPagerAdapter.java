/*
 * Supplies four pages to a view pager in a fixed order: SelectProductCityFragment,
 * SetOrderInfoFragment, NoSetProductInfoFragment and OrderDetailInfoFragment. Each fragment is
 * created on its first request and kept in a field. getItem therefore returns the same instance
 * for a position every time, and the adapter holds all four for as long as it lives.
 */
package com.garbedor.hr365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.ui.buyss.NoSetProductInfoFragment;
import com.garbedor.hr365.ui.buyss.OrderDetailInfoFragment;
import com.garbedor.hr365.ui.buyss.SelectProductCityFragment;
import com.garbedor.hr365.ui.buyss.SetOrderInfoFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {
	public OrderPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		// All four pages share the BaseNoInitDataFragment type, so one variable holds whichever
		// page is chosen; a position outside 0 to 3 returns null.
		BaseNoInitDataFragment f = null;
		
		switch (position) {
		case 0:
			if(selectCityFragment == null){
					selectCityFragment = new SelectProductCityFragment();
			}
			f = selectCityFragment;
			break;
		case 1:
			if(setOrderInfoFragment == null){
					setOrderInfoFragment = new SetOrderInfoFragment();
			}
			f = setOrderInfoFragment;
			break;
		case 2:
			if(noSetProductInfoFragment == null){
					noSetProductInfoFragment = new NoSetProductInfoFragment();
			}
			f = noSetProductInfoFragment;
			break;
		case 3:
			if(orderDetailInfoFragment == null){
					orderDetailInfoFragment = new OrderDetailInfoFragment();
			}
			f = orderDetailInfoFragment;
			break;
		}

		return f;
	}

	// Pages are kept instead of being destroyed when scrolled away.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	
	/**
	 * Cached page instances, each null until getItem first asks for its position.
	 */
	SelectProductCityFragment selectCityFragment;
	SetOrderInfoFragment setOrderInfoFragment;
	NoSetProductInfoFragment noSetProductInfoFragment;
	OrderDetailInfoFragment orderDetailInfoFragment;
}
