/*
 * Event payload pairing an integer code with a SelfServiceData object; until set they stay at 0
 * and null, and the getters return exactly what was stored.
 */
package com.dravivex.hr.entity.msgevent;

import com.dravivex.hr.entity.SelfServiceData;

public class GoToNextEvent {

    private int code;
    private SelfServiceData selfServiceData;

    public int getCode() {
        return code;
    }

    public SelfServiceData getSelfServiceData(){
        return selfServiceData;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSelfServiceData(SelfServiceData selfServiceData){
        this.selfServiceData = selfServiceData;
    }
}
