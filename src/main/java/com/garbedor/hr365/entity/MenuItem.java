/*
 * Bean for one home-menu entry, filled from JSON by matching key names. Here icon is an image URL,
 * not a drawable id as in Tool and ShowShare, and url is what a tap opens.
 */
package com.garbedor.hr365.entity;

/**
 * An entry of the home menu: an icon image URL, a title and the link it opens.
 */
public class MenuItem {
    private String icon;
    private String title;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
