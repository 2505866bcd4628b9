/*
 * Serializable pairing of a target and source string with a ShareConfigTemplate that holds the
 * subject, body and link; ShareConfigWraper keeps lists of these.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;

public class ShareConfig implements Serializable {

    private String target;
    private String source;
    private ShareConfigTemplate template;

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public ShareConfigTemplate getTemplate() {
        return template;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTemplate(ShareConfigTemplate template) {
        this.template = template;
    }

    @Override
    public String toString() {
        // Reads subject and body through template, so template must be set or this throws
        // NullPointerException.
        return "target = " + target + "; source = " + source + "; subject = " + template.getSubject()
                + "; body = " + template.getBody();
    }
}
