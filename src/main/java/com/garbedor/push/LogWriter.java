/*
 * Opens push.log in append mode once per instance and writes timestamped lines. The caller must
 * call close to release the file.
 */
package com.garbedor.push;

import com.garbedor.hr365.util.StorageDirs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 推送服务日志, 追加写到日志目录下的 push.log
 */
class LogWriter {

    private final FileWriter writer;

    /**
     * Locale.US keeps the timestamp digits ASCII whatever the device locale is.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    LogWriter() throws IOException {
        File dir = new File(StorageDirs.getStoragePath("/dianmi/hr365/log/"));
        dir.mkdirs();
        writer = new FileWriter(new File(dir, "push.log"), true);
    }

    void println(String message) throws IOException {
        writer.write(timeFormat.format(new Date()) + " " + message + "\n");
        // Flushed after every line so entries reach the file even if close is never called.
        writer.flush();
    }

    void close() throws IOException {
        writer.close();
    }
}
