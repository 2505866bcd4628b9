/*
 * Carries a code and a message in public fields; doEvent only logs the message through LogUtil.
 */
package com.dravivex.hr.entity;

import com.dravivex.hr.util.LogUtil;

/**
 * 消息事件
 */
public class MessageEvent {
    public int code;
    public String message;

    public static void doEvent(MessageEvent event) {
        LogUtil.log("event msg is :" + event.message);
    }
}
