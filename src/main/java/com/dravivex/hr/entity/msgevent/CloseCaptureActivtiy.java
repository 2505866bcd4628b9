/*
 * Event payload holding a code and a URL; doEvent finishes the given Activity only when the code
 * equals CODE_FINISH (-1), so a freshly built event, whose code defaults to 0, leaves the activity
 * open.
 */
package com.dravivex.hr.entity.msgevent;

import android.app.Activity;

public class CloseCaptureActivtiy {
    public static int CODE_FINISH = -1;
    public static int CODE_HAS_IMG_URL = 0;

    private int code;
    private String url;

    public CloseCaptureActivtiy() {
    }

    /**
     * Any code other than CODE_FINISH, including CODE_HAS_IMG_URL, makes this a no-op.
     */
    public void doEvent(Activity activity){
        if(CODE_FINISH == code){
            activity.finish();
        }
    }

    public int getCode() {
        return code;
    }

    public String getUrl() { return url; }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) { this.url = url; }

}
