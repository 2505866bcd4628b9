/*
 * Bean for one asked question, with the expert who answers it and its tags, filled by fastjson.
 * The date and status arrive as ready-made text, so nothing here computes them.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A question the user asked an expert.
 */
public class Question {
    private int id;
    private String title;
    private String content;
    /**
     * Already formatted text, kept as a String rather than a Date as in IncomeDetail.
     */
    @JSONField(name = "date_str")
    private String dateStr;
    @JSONField(name = "status_desc")
    private String statusDesc;
    /**
     * Nested object parsed into an Expert; null when the record has no expert.
     */
    private Expert expert;
    private List<Tag> tags;
    /**
     * Read from the "is_new" key; false when that key is absent.
     */
    @JSONField(name = "is_new")
    private boolean isNew;

    public String getContent() {
        return content;
    }

    public String getDateStr() {
        return dateStr;
    }

    public Expert getExpert() {
        return expert;
    }

    public int getId() {
        return id;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public void setExpert(Expert expert) {
        this.expert = expert;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
