/*
 * Bean for one FAQ entry, filled by fastjson, where only shareLink needs an explicit key mapping.
 * Being Serializable, it can travel whole as an Intent extra together with its Tag list.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A question and answer page: list row, detail page and share source.
 * Kept in the Intent as a Serializable and in the config store as JSON.
 */
public class Faq implements Serializable {
    private int id;
    private String title;
    private String url;
    /**
     * Each Tag is Serializable as well, which Faq needs so that the whole object can be
     * serialized.
     */
    private List<Tag> tags;
    private String context;
    /**
     * The JSON key is all lower case, so this mapping is needed for the camel-case field.
     */
    @JSONField(name = "sharelink")
    private String shareLink;

    public String getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public String getShareLink() {
        return shareLink;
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

    public void setContext(String context) {
        this.context = context;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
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
}
