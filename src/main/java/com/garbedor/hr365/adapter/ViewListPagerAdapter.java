/*
 * Pages a fixed list of views given by the caller. Each page's key object is the view itself,
 * which isViewFromObject compares by identity. A view is added to the container on instantiate and
 * removed on destroy.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewListPagerAdapter(Context context, List<View> views1) {
        this.views = views1;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the view at child index 0 and returns that same view as the page key; a view can
        // have only one parent, so each list entry must be a distinct view.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
