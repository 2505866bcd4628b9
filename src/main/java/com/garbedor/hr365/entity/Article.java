/*
 * Holds one news article as read from JSON. fastjson fills it through the setters, and @JSONField
 * maps the snake_case keys image_url, add_dt, is_nice and has_video onto the fields. Fields
 * without the annotation use their own names as keys, and the nested Video is parsed the same way.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A news article: list row, detail page and share source.
 * Kept in the Intent as a Serializable and in the config store as JSON.
 */
public class Article implements Serializable {
    private int id;
    private String title;
    private String url;
    @JSONField(name = "image_url")
    private String imageUrl;
    /**
     * A non-empty tags list can only be serialized if Tag is Serializable as well; Video already
     * is.
     */
    private List<Tag> tags;
    @JSONField(name = "add_dt")
    private Date addDt;
    @JSONField(name = "is_nice")
    private boolean nice;
    @JSONField(name = "has_video")
    private boolean hasVideo;
    private Video video;

    public Date getAddDt() {
        return addDt;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * The accessor keeps the is prefix in front of the whole field name, which is the bean pattern
     * for a boolean named hasVideo.
     */
    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isNice() {
        return nice;
    }

    public void setAddDt(Date addDt) {
        this.addDt = addDt;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNice(boolean nice) {
        this.nice = nice;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * The article's video, played by VideoPlayer when hasVideo is set.
     */
    public static class Video implements Serializable {
        /**
         * Only the video's address is kept; any other keys in the video object are skipped when
         * parsing.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
