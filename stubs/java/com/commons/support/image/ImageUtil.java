// Working replacement: ImageLoaderHelper under the outside library's other name; it delegates to ImageLoaderHelper.
package com.commons.support.image;

import android.widget.ImageView;

public class ImageUtil {

    public static void loadImage(String url, ImageView imageView) {
        ImageLoaderHelper.loadImage(url, imageView);
    }
}
