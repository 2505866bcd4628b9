/*
 * Fastjson-bound share text and link settings, nested as the template of a ShareConfig, whose
 * toString reads the subject and body.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ShareConfigTemplate implements Serializable {

    private String body;
    /**
     * The JSON keys are lowercase includepic and sharelink; body and subject bind under their own
     * names, and a missing includepic leaves false.
     */
    @JSONField(name = "includepic")
    private boolean includePic;
    @JSONField(name = "sharelink")
    private String shareLink;
    private String subject;

    public String getBody() {
        return body;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isIncludePic() {
        return includePic;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIncludePic(boolean includePic) {
        this.includePic = includePic;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
