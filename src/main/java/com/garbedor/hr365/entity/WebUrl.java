/*
 * Bean with one url text, read from or written to the bridge message.
 */
package com.garbedor.hr365.entity;

/**
 * A URL passed between the page and the app through the bridge.
 */
public class WebUrl {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
