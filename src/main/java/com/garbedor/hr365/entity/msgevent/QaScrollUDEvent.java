/*
 * Carries a single up/down flag fixed at construction and read through isUp.
 */
package com.garbedor.hr365.entity.msgevent;

public class QaScrollUDEvent {

    private boolean isUp;

    public QaScrollUDEvent(boolean isUp) {
        this.isUp = isUp;
    }

    public boolean isUp() {
        return isUp;
    }
}
