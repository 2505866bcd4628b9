/*
 * Bean holding one text line, filled from JSON by its content key and read back for display.
 */
package com.garbedor.hr365.entity;

/**
 * A line of the experts' recent activity shown in the rolling text.
 */
public class ExpertDynamic {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
