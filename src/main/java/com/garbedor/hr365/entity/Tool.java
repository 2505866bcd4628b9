/*
 * Bean for one tools-grid tile, set up through its setters; imgRes is an int drawable resource id.
 */
package com.garbedor.hr365.entity;

/**
 * A tile of the tools grid: a title and an image resource.
 */
public class Tool {
    private String title;
    private int imgRes;

    public int getImgRes() {
        return imgRes;
    }

    public String getTitle() {
        return title;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
