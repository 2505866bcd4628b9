/*
 * Gives the home ad carousel one AdImageFragment per page from a copied ad list. With two or more
 * ads the count is Integer.MAX_VALUE and getItem maps page p to ad p % size, so the carousel never
 * reaches a last page. setAdList replaces the ads, and POSITION_NONE makes the pager rebuild its
 * pages afterwards.
 */
package com.garbedor.widget.ad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.commons.support.image.ImageUtil;
import com.garbedor.hr365.entity.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home ad carousel, one image per ad. With more than one ad the pages repeat
 * without end (page p shows ad p % count), so the carousel can always move forward.
 */
public class AdPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Ad> adList = new ArrayList<Ad>();

    public AdPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setAdList(List<Ad> ads) {
        // The caller may pass the same list it keeps, so it is copied before clearing ours.
        List<Ad> copy = new ArrayList<Ad>(ads);
        adList.clear();
        adList.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // E.g. 3 ads and page 7 give ad 7 % 3 = 1. getCount is 0 for an empty list, so this never
        // divides by zero.
        return AdImageFragment.newInstance(adList.get(position % adList.size()));
    }

    @Override
    public int getCount() {
        // One ad gives a single page and no repeat; none gives an empty carousel.
        return adList.size() > 1 ? Integer.MAX_VALUE : adList.size();
    }

    /** Pages are rebuilt after setAdList, so they show the new ads. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /** One ad image; a tap opens the ad through AdClickHelper. */
    public static class AdImageFragment extends Fragment {

        /**
         * The ad travels as a Serializable argument, so a fragment the state adapter recreates
         * from saved state still has its ad.
         */
        static AdImageFragment newInstance(Ad ad) {
            AdImageFragment fragment = new AdImageFragment();
            Bundle args = new Bundle();
            args.putSerializable("ad", ad);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reads back the ad newInstance stored; fragments made any other way have no "ad"
            // argument.
            final Ad ad = (Ad) getArguments().getSerializable("ad");
            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageUtil.loadImage(ad.getImg(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity gives an Activity context, so in-app links take UrlRouter.goUrl.
                    AdClickHelper.adImageClick(ad, getActivity());
                }
            });
            return imageView;
        }
    }
}
