/*
 * Keeps a copy of the ads and shows them in a ViewPager, with one ImageView built for each page.
 * Auto-advance uses one self-reposting Runnable on the given handler: startAd posts it, each run
 * moves one page forward and posts again while started, and stopAd removes it. setHandler must
 * come before startAd, or nothing is scheduled.
 */
package com.garbedor.widget.ad;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.commons.support.image.ImageUtil;
import com.garbedor.hr365.entity.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad carousel as a plain view (getAdView), for screens without a FragmentManager: one image
 * per ad, a tap opens the ad through AdClickHelper, and while started it moves on one page every
 * few seconds on the handler it was given.
 */
public class AdBanner {

    private static final long INTERVAL_MS = 4000;

    private final Context context;
    private final ViewPager pager;
    private final List<Ad> ads = new ArrayList<Ad>();
    private Handler handler;
    /**
     * Set by startAd and cleared by stopAd; tick checks it before posting again, so a run that is
     * already underway stops the loop after it.
     */
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (ads.size() > 1) {
                // The modulo wraps from the last page back to page 0; e.g. with 3 ads, page 2 goes
                // to 0. One ad or none never moves.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % ads.size(), true);
            }
            if (started && handler != null) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public AdBanner(Context context) {
        this.context = context;
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ads.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so the view is its
                // own object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final Ad ad = ads.get(position);
                // Each page builds its own ImageView; the click listener captures the ad for that
                // position.
                ImageView imageView = new ImageView(AdBanner.this.context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageUtil.loadImage(ad.getImg(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdClickHelper.adImageClick(ad, AdBanner.this.context);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
                // setAds shows the new ads.
                return POSITION_NONE;
            }
        });
    }

    /** The handler the auto-advance ticks run on. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setAds(List<Ad> list) {
        ads.clear();
        // Items are copied in, so later changes to the caller's list are not seen until setAds is
        // called again.
        ads.addAll(list);
        pager.getAdapter().notifyDataSetChanged();
    }

    public View getAdView() {
        return pager;
    }

    public void startAd() {
        // Removing the pending tick first keeps repeated startAd calls from running two loops at
        // double speed.
        stopAd();
        started = true;
        if (handler != null) {
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public void stopAd() {
        started = false;
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }
}
