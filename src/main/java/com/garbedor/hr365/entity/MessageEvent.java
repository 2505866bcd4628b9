/*
 * Carries a message text and a code; doEvent only logs the text.
 */
package com.garbedor.hr365.entity;

import com.garbedor.hr365.util.Logger;

public class MessageEvent {
    public String message;
    public int code;


    public static void doEvent(MessageEvent messageEvent) {
        Logger.log("event msg is :" + messageEvent.message);
    }
}
