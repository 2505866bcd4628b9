/*
 * A RatingBar whose one- and two-argument constructors use the platform's small rating bar style
 * attribute as the default, while the three-argument constructor passes the caller's style through
 * unchanged.
 */
package com.garbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The expert rating stars: a RatingBar in the platform's small indicator style unless the layout
 * gives another style.
 */
public class FlexibleRatingBar extends RatingBar {

    public FlexibleRatingBar(Context context) {
        this(context, null);
    }

    public FlexibleRatingBar(Context context, AttributeSet attrs) {
        // The one-argument constructor also comes here, with null attributes.
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
    }

    public FlexibleRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
