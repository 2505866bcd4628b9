/*
 * Bean with one reason text; the cancel screen offers a list of these as choices.
 */
package com.garbedor.hr365.entity;

/**
 * A reason offered when cancelling an order (config "order_cancel_reason").
 */
public class OrderCancelReason {
    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
