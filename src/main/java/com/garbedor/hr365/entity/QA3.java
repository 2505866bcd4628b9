/*
 * Bean for one Q&A entry, filled by fastjson. It matches Faq in shape but reads its body from
 * "content" and its tags from "tag_list". Unlike Faq it is not Serializable, so it cannot go in an
 * Intent extra as a Faq can.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A question-and-answer entry of the Q&A tab.
 */
public class QA3 {
    private int id;
    private String title;
    private String url;
    private String content;
    @JSONField(name = "sharelink")
    private String shareLink;
    /**
     * Bound to "tag_list", not to "tags" as in Faq and Question.
     */
    @JSONField(name = "tag_list")
    private List<Tag> tagList;

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getShareLink() {
        return shareLink;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setTagList(List<Tag> tagList) {
        this.tagList = tagList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
