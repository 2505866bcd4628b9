/*
 * Event payload holding an integer code and a first-time flag; they stay 0 and false until the
 * setters are called.
 */
package com.dravivex.hr.entity.msgevent;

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
