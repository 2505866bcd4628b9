/*
 * Plain holder for a title, content text and share link, with no parsing or validation; it has no
 * JSON annotations, so any binding uses the field names as written.
 */
package com.garbedor.hr365.entity;

public class SimpleShare {
    private String content;
    private String sharelink;
    private String title;

    public String getContent() {
        return content;
    }

    public String getSharelink() {
        return sharelink;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
