/*
 * Forwards each pass-through message's id and content to the shared PushReceiver. The receiver is
 * obtained with the application context rather than the one handed to this callback.
 */
package com.garbedor.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送的接收器: 透传消息交给 PushReceiver 处理
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushReceiver.getInstance(context.getApplicationContext()).onReceivePassThroughMessage(message.getMessageId(), message.getContent());
    }
}
