/*
 * Plain event holding an int code and a first-time flag, which default to 0 and false until set.
 */
package com.garbedor.hr365.entity.msgevent;

public class GetUserInfo {

    private int code;

    private boolean isFirst;

    public int getCode() {
        return code;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
