/*
 * Event holding a status code fixed at construction and read with getCode.
 */
package com.garbedor.hr365.entity.msgevent;

/**
 * A payment status for the pay screens; they close on code 0.
 */
public class PayStatus {
    private int code;

    public PayStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
