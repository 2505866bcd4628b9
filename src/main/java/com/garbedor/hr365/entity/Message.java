/*
 * Holds one message record parsed by fastjson, with its kind in type and its side in direction,
 * and derives a display date and a local File from its fields. getDateStr formats date through
 * fastjson, getTimeLength truncates the stored length, and voiceFile builds a path under the
 * storage directory from getVoiceUrl().
 */
package com.garbedor.hr365.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.StorageDirs;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_CARD = 2;
    public static final int TYPE_IMG = 3;
    public static final int TYPE_URL = 4;
    public static final int TYPE_VOICE = 5;

    public static final int TO = 1;
    public static final int FROM = 2;


    private String title;
    private String content;

    @JSONField(name = "conversation_id")
    private int conversationId;

    private int direction;

    @JSONField(name = "img_url_small")
    private String imgUrlSmall;
    @JSONField(name = "img_url")
    private String imgUrl;
    @JSONField(name = "publish_dt")
    private Date publishDate;

    @JSONField(name = "time_length")
    private double timeLength;

    private Date date;
    private int type;
    private User user;
    @JSONField(name = "action_title")
    private String actionTitle;
    @JSONField(name = "action_url")
    private String actionUrl;



    private String voiceUrl;


    public String getActionTitle() {
        return actionTitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getContent() {
        return content;
    }

    public int getConversationId() {
        return conversationId;
    }

    public Date getDate() {
        return date;
    }

    /**
     * fastjson writes the date as a quoted JSON string in yyyy-MM-dd form, and substring drops the
     * first and last characters to remove the quotes. date must be set, since the stripping
     * assumes that quoted form.
     */
    public String getDateStr() {
        String dateStr = JSON.toJSONStringWithDateFormat(date, "yyyy-MM-dd");
        return dateStr.substring(1, dateStr.length() - 1);
    }

    public int getDirection() {
        return direction;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgUrlSmall() {
        return imgUrlSmall;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    /**
     * Narrows the stored double with a cast, which drops the fraction toward zero: 3.9 gives 3 and
     * -0.5 gives 0.
     */
    public int getTimeLength() {
        return (int) timeLength;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public String getVoiceUrl() {
        return imgUrl;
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

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgUrlSmall(String imgUrlSmall) {
        this.imgUrlSmall = imgUrlSmall;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public void setTimeLength(double timeLength) {
        this.timeLength = timeLength;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    /**
     * Returns null when getVoiceUrl() is null or empty. Otherwise it takes the text after the last
     * slash as the file name and appends it to the audio storage path. The File only names a path;
     * nothing is created or checked on disk.
     */
    public File voiceFile() {
        File file = null;
        if (!TextUtils.isEmpty(getVoiceUrl())) {
            // split drops trailing empty strings, so a URL ending in a slash yields its last
            // non-empty segment: a/b/ gives b, and text with no slash is used whole.
            String[] splitUrl = getVoiceUrl().split("/");
            String fileName = splitUrl[splitUrl.length - 1];
            String filePath = StorageDirs.getStoragePath("/dianmi/hr365/audio/") + fileName;
            Logger.log("voice file path is :" + filePath);
            file = new File(filePath);
        }
        return file;
    }
}
