/*
 * Shows the image from the "url" extra in a zoomable PhotoView, loaded through Universal Image
 * Loader, and reports pause and resume to AnalyticsEvents.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;

import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * 预览图片
 */
public class PreViewPhotoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_view_photo);
        setTitle("查看大图");
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView.setImageLevel(5);

        String url = getIntent().getStringExtra("url");
        ImageLoader.getInstance().displayImage(url,photoView);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported in matching pairs from the lifecycle callbacks, so the
        // screen's visible time is bounded by them.
        AnalyticsEvents.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.onResume(this);
    }
}
