/*
 * Event telling receivers what to refresh through one int code. The REFRESH_ constants list the
 * codes, and receivers compare getCode against them. The constructor sets the code, and setCode
 * can replace it later.
 */
package com.garbedor.hr365.entity.msgevent;

public class RefreshEvent {

    public static final int REFRESH_QUESTION   = 0;

    public static final int REFRESH_CUSTOMER   = 1;

    public static final int REFRESH_LOGIN_UI = 2;

    public static final int REFRESH_ORDER_LIST = 3;

    public static final int REFRESH_RED_DOT = 4;

    public static final int REFRESH_CUSTOMER_SHOW_GUIDE = 5;

    public static final int REFRESH_ORDER_SHOW_GUIDE = 6;

    public static final int REFRESH_ORDERING = 7;

    public static final int REFRESH_CUSTOMER_NOT_PRIMARY = 8;

    public static final int REFRESH_ORDER_CUSTOMER_IMG = 8;

    public static final int REFRESH_SOCIAL_ORDER_LIST = 9;

    public static final int REFRESH_FUND_ORDER_LIST = 10;

    public static final int REFRESH_FUND_ORDER_SHOW_GUIDE = 11;

    public static final int REFRESH_FUND_ORDERING = 7;


    public static final int REFRESH_ORDER_REQUEST_FAIL = 12;


    public RefreshEvent(int code) {
        this.code = code;
    }

    /**
     * Declared after the constructor, but Java initializes fields before the constructor body
     * runs, so the assignment made there is kept.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


}
