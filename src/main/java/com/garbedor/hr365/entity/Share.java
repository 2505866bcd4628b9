/*
 * Serializable holder for one share setting, built either empty and filled through setters or
 * parsed from a JSONObject by the second constructor. The JSON constructor reads seven keys;
 * commentId, imageUrl and includePic are set only through setters.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Share implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 920806459164627565L;

    String body;

    long commentId;
    boolean enable;
    int configVersion;

    String imageUrl;
    
    boolean includePic;
    String shareLink;
    String source;
    String subject;

    String target;

    /**
     * Leaves every field at its Java default for the caller to fill.
     */
    public Share() {
        
    }
    
    /**
     * isNull is true both for an absent key and for JSON null, so each such key keeps its default
     * of false, 0 or null. Keys differ from field names: config_ver feeds configVersion and
     * sharelink feeds shareLink.
     */
    public Share(JSONObject object) {
        try {
            if(!object.isNull("enable")) {
                this.enable = object.getBoolean("enable");
            }
            if(!object.isNull("config_ver")) {
                this.configVersion = object.getInt("config_ver");
            }
            if(!object.isNull("source")) {
                this.source = object.getString("source");
            }
            if(!object.isNull("target")) {
                this.target = object.getString("target");
            }
            if(!object.isNull("body")) {
                this.body = object.getString("body");
            }
            if(!object.isNull("subject")) {
                this.subject = object.getString("subject");
            }
            if(!object.isNull("sharelink")) {
                this.shareLink = object.getString("sharelink");
            }
        } catch (JSONException e) {
            // A value of the wrong type throws and ends parsing at that key: if config_ver holds
            // "abc", enable may already be set but source through shareLink stay null. The object
            // is still constructed.
            e.printStackTrace();
        }
    }

    public String getBody() {
        return body;
    }

    public long getCommentId() {
        return commentId;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getSource() {
        return source;
    }

    public String getSubject() {
        return subject;
    }

    public String getTarget() {
        return target;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isIncludePic() {
        return includePic;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIncludePic(boolean includePic) {
        this.includePic = includePic;
    }
    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
    public void setSource(String source) {
        this.source = source;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
    public void setTarget(String target) {
        this.target = target;
    }
}
