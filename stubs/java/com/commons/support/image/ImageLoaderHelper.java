// Working replacement for the outside library's image helper: shows a URL in an ImageView through
// universal-image-loader, setting the loader up with its default configuration on first use.
package com.commons.support.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderHelper {

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        synchronized (ImageLoaderHelper.class) {
            if (!loader.isInited()) {
                Context context = imageView.getContext().getApplicationContext();
                loader.init(ImageLoaderConfiguration.createDefault(context != null ? context : imageView.getContext()));
            }
        }
        loader.displayImage(url, imageView);
    }
}
