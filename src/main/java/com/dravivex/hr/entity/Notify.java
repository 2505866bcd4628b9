/*
 * Holds one message's fields as bound by fastjson from snake_case keys, with getDateStr giving the
 * date as day-level text.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 消息
 */
public class Notify {

    private String title;
    private String content;
    @JSONField(name = "img_url")
    private String imgUrl;
    /**
     * date has no annotation, so its JSON key is date; getDateStr reads it.
     */
    private Date date;
    @JSONField(name = "action_url")
    private String actionUrl;
    @JSONField(name = "action_title")
    private String actionTitle;

    public String getActionTitle() {
        return actionTitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats the date through fastjson's pattern-based serialization rather than a formatter kept
     * in this class.
     */
    public String getDateStr() {
        // strip the surrounding quotes from the JSON string
        String dateStr = JSON.toJSONStringWithDateFormat(date,
                "yyyy-MM-dd");
        // A yyyy-MM-dd date serializes to 12 characters including both quotes; substring from 1 to
        // length minus 1 keeps the 10 characters between them.
        return dateStr.substring(1, dateStr.length() - 1);
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;

    }

    public void setTitle(String title) {
        this.title = title;
    }
}
