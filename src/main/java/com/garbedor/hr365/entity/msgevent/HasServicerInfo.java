/*
 * Event passing a Message to its receivers. The message comes from the constructor and can be
 * replaced, and the code is 0 unless setCode changes it.
 */
package com.garbedor.hr365.entity.msgevent;

import com.garbedor.hr365.entity.Message;

public class HasServicerInfo {

    private int code;

    private Message message;

    public HasServicerInfo(Message message) {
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
