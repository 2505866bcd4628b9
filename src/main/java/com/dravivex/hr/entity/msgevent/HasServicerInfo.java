/*
 * Event payload wrapping a Message given to the constructor and an integer code that defaults to
 * 0; both can be replaced through the setters.
 */
package com.dravivex.hr.entity.msgevent;

import com.dravivex.hr.entity.Message;

public class HasServicerInfo {

    private int code;
    private Message message;

    public HasServicerInfo(Message message){
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public Message getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
