/*
 * Adds a full-width VideoView with playback controls to the activity's ll_main container and
 * starts the article video at once. stop() halts playback and takes the view out again.
 */
package com.garbedor.hr365.util;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Article;

/**
 * 在文章页的 ll_main 中播放文章视频
 */
public class VideoPlayer {

    private final VideoView videoView;

    public VideoPlayer(Article.Video video, Activity activity) {
        // The activity's layout must contain a ViewGroup with id ll_main, or adding the view
        // fails.
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.ll_main);
        videoView = new VideoView(activity);
        videoView.setMediaController(new MediaController(activity));
        container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        videoView.setVideoURI(Uri.parse(video.getUrl()));
        videoView.start();
    }

    public void stop() {
        videoView.stopPlayback();
        // The parent check lets stop run again after the view was already removed.
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }
}
