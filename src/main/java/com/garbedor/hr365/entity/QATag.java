/*
 * Bean with one keyword, whose text becomes the FAQ search term when the user taps it.
 */
package com.garbedor.hr365.entity;

/**
 * A hot keyword of the Q&A tab; tapping it searches the FAQ.
 */
public class QATag {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
