/*
 * Saves a Bitmap to a file in one static call. It creates any missing parent directories and opens
 * a FileOutputStream, which creates or truncates the file. Bitmap.compress encodes into that
 * stream, and the stream is closed whatever happens.
 */
package com.garbedor.widget.camera.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public class BitmapFileUtil {

    /**
     * Compresses bitmap into file (replacing it, creating missing parent dirs) in the given format
     * and quality (0-100). Returns false if the file could not be written.
     */
    public static boolean saveBitmap2file(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directories still do not exist after this, the FileOutputStream constructor
            // throws FileNotFoundException, which the IOException catch turns into false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result of compress is returned as it is, even when false, and the finally block
            // closes the stream first.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
