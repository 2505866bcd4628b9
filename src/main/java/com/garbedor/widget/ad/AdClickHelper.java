/*
 * Picks the ad's link, falling back to its url, and opens it: hr365 links go through UrlRouter,
 * and any other text opens in BrowserActivity.
 */
package com.garbedor.widget.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.Ad;
import com.garbedor.hr365.ui.BrowserActivity;

/**
 * Opens the target of a tapped ad.
 */
public class AdClickHelper {

    /**
     * The ad's link (its url when the link is empty): an hr365:// link goes through UrlRouter like
     * other in-app links, any other link opens in BrowserActivity. An ad without a link does
     * nothing.
     */
    public static void adImageClick(Ad ad, Context context) {
        String url = TextUtils.isEmpty(ad.getLink()) ? ad.getUrl() : ad.getLink();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the prefix is checked, so any text starting with hr365 counts as an in-app link.
        if (url.startsWith("hr365")) {
            // goUrl needs an Activity; without one the router's intent is started from the given
            // context, and a null intent does nothing.
            if (context instanceof Activity) {
                UrlRouter.goUrl((Activity) context, url);
            } else {
                Intent intent = UrlRouter.getPushIntent(context, url);
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        } else {
            BrowserActivity.startBrowser(url, context);
        }
    }
}
