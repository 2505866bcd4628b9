/*
 * Handles photo bitmaps: it decodes a content Uri into a thumbnail with a capped long side, reads
 * the EXIF rotation and rotates, and writes or reads JPEGs in one temporary directory.
 * saveTempBitmapToPath appends ".jpg" to the name, but getBitmapFromDis takes the file name as
 * given. The extension must therefore be included to read a saved image back. Failures come back
 * as null or 0 rather than as exceptions.
 */
package com.garbedor.hr365.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩、旋转和临时文件
 */
public class ImageUtil {

    /**
     * Created on each call, so saving and reading still work after the directory was removed.
     */
    private static File getTempDir() {
        File dir = new File(StorageDirs.getStoragePath("/dianmi/hr365/tmp/"));
        dir.mkdirs();
        return dir;
    }

    /**
     * 读取图片并缩小到长边不超过 maxPx, 失败返回 null
     */
    public static Bitmap createThumbnailBitmap(Context context, Uri uri, int maxPx) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample while halving once more still leaves the long side at or above
            // maxPx. A 4000x3000 image with maxPx 800 stops at sample 4, since 4000/8 = 500 is
            // below 800.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxPx) {
                sample *= 2;
            }
            // Fresh options turn the bounds-only flag off. The Uri is opened again because the
            // first stream was used up.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Sampling only reaches powers of two, so an exact scale finishes the job: the
            // 1000x750 decode above becomes 800x600.
            if (longSide > maxPx) {
                float scale = (float) maxPx / longSide;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                // createScaledBitmap can return its own input, and recycling it then would free
                // the result.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把图片以 JPEG 存到临时目录, 文件名为 name + ".jpg", 失败返回 null
     */
    public static File saveTempBitmapToPath(String name, Bitmap bitmap) {
        File file = new File(getTempDir(), name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90. An existing file with the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 临时目录中已保存的图片, 没有则返回 null
     */
    public static Bitmap getBitmapFromDis(Activity activity, String fileName) {
        File file = new File(getTempDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 照片的 EXIF 旋转角度(0/90/180/270)
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Flip and transpose orientations also count as 0.
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateToDegrees(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on, which smooths the result for angles that are not multiples of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean isImgFileByName(String name) {
        // Decides by extension only, ignoring case. A null name gives false.
        String lower = name == null ? "" : name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }
}
