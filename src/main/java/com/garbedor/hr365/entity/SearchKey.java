/*
 * Bean with one keyword, read from the JSON key "title".
 */
package com.garbedor.hr365.entity;

/**
 * A hot search keyword of the article search.
 */
public class SearchKey {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
