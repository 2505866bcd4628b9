/*
 * Event carrying an int code and a SelfServiceData payload to its receiver. It is created empty,
 * so the payload is null and the code 0 until the setters run.
 */
package com.garbedor.hr365.entity.msgevent;

import com.garbedor.hr365.entity.SelfServiceData;

public class GoToNextEvent {
    private int code;

    private SelfServiceData selfServiceData;

    public int getCode() {
        return code;
    }

    public SelfServiceData getSelfServiceData() {
        return selfServiceData;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSelfServiceData(SelfServiceData selfServiceData) {
        this.selfServiceData = selfServiceData;
    }
}
