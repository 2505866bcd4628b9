/*
 * Holds one notice record parsed by fastjson, with a getDateStr helper that formats its date the
 * same way Message does.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Notify {
    private String title;
    private String content;
    private Date date;

    @JSONField(name = "action_title")
    private String actionTitle;

    @JSONField(name = "action_url")
    private String actionUrl;

    @JSONField(name = "img_url")
    private String imgUrl;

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
     * Writes date through fastjson as a quoted yyyy-MM-dd JSON string and strips the first and
     * last characters, which are the quotes. date must be non-null for that form to hold.
     */
    public String getDateStr(){
        String dateStr = JSON.toJSONStringWithDateFormat(date, "yyyy-MM-dd");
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
