/*
 * Sends the count at once, then one message per second from the repeating tick, each carrying the
 * remaining seconds as what. For example, start(h, 3) sends 3, 2, 1 and 0 at 0, 1, 2 and 3
 * seconds.
 */
package com.garbedor.hr365.util;

import android.os.Handler;
import android.os.Message;

/**
 * 倒计时: 每秒向 handler 发一条消息, what 为剩余秒数, 到 0 为止
 */
public class CountdownTimer {

    private Handler handler;

    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            handler.sendMessage(Message.obtain(handler, secondsLeft));
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void start(Handler handler, int seconds) {
        // Cancels a pending tick from an earlier run so a restart does not tick twice per second.
        stop();
        this.handler = handler;
        this.secondsLeft = seconds;
        handler.sendMessage(Message.obtain(handler, seconds));
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }
}
