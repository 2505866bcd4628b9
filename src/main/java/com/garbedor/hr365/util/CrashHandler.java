/*
 * Logs an uncaught exception with the thread name and stack trace, then hands it on to whichever
 * handler was the default when this object was built.
 */
package com.garbedor.hr365.util;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常: 记录日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        // Without an earlier default handler the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
