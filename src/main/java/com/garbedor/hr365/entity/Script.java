/*
 * Bean with one script text, parsed from the bridge message and then run in the hidden WebView.
 */
package com.garbedor.hr365.entity;

/**
 * Script text a page sends through the bridge to run in the hidden WebView.
 */
public class Script {
    private String script;

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
