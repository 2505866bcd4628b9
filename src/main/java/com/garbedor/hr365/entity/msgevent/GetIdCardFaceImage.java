/*
 * Event holding a code and an image URL; doEvent ends the given activity only when the code is
 * CODE_FINISH (-1).
 */
package com.garbedor.hr365.entity.msgevent;

import android.app.Activity;

public class GetIdCardFaceImage {

    public static int CODE_FINISH = -1;

    public static int CODE_HAS_IMG_URL = 0;

    /**
     * Defaults to 0, equal to CODE_HAS_IMG_URL, so doEvent does nothing until setCode(-1) has been
     * called.
     */
    private int code;

    private String url;

    public void doEvent(Activity ac) {
        if (code == CODE_FINISH) {
            ac.finish();
        }
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
