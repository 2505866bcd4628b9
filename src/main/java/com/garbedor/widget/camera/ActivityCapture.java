package com.garbedor.widget.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.garbedor.hr365.entity.msgevent.GetIdCardBackImage;
import com.garbedor.hr365.entity.msgevent.GetIdCardFaceImage;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.StorageDirs;
import com.garbedor.widget.camera.util.BitmapFileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Takes a photo of an ID card with the device camera app (ACTION_IMAGE_CAPTURE), which writes the
 * full-size picture to a JPEG in the app's photo dir (EXTRA_OUTPUT, through the app's FileProvider;
 * a camera app that only returns a picture has it saved there), and reports the file path through
 * EventBus: GetIdCardFaceImage for extra "bg_type" 1 (front), GetIdCardBackImage for 2 (back). Then it closes; it also closes,
 * reporting nothing, when the photo is cancelled or no camera is available.
 */
public class ActivityCapture extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private int bgType;
    /** The file the camera app writes the photo to. */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bgType = getIntent().getIntExtra("bg_type", 1);
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photo_file");
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    private void openCamera() {
        photoFile = new File(photoDir(), (bgType == 2 ? "idcard_back_" : "idcard_face_")
                + System.currentTimeMillis() + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && photoFile.length() > 0) {
            report(photoFile.getAbsolutePath());
            finish();
            return;
        }
        Bitmap photo = resultCode == RESULT_OK ? readPhoto(data) : null;
        if (photo != null) {
            // the camera app left the output file empty: its returned picture goes there
            if (BitmapFileUtil.saveBitmap2file(photo, photoFile, Bitmap.CompressFormat.JPEG, 100)) {
                report(photoFile.getAbsolutePath());
            } else {
                Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo_file", photoFile);
    }

    /**
     * A camera app that leaves the output file empty returns the picture as the "data" bitmap, or
     * some return a content Uri.
     */
    private Bitmap readPhoto(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) data.getExtras().get("data");
        }
        if (data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** The app's photo dir, or its private files dir when that can't be made or written. */
    private File photoDir() {
        File dir = new File(StorageDirs.getStoragePath("/dianmi/hr365/photo/"));
        if ((!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite()) {
            dir = getFilesDir();
        }
        return dir;
    }

    private void report(String path) {
        if (bgType == 2) {
            GetIdCardBackImage event = new GetIdCardBackImage();
            event.setCode(GetIdCardBackImage.CODE_HAS_IMG_URL);
            event.setUrl(path);
            EventBusUtil.sendEvent(event);
        } else {
            GetIdCardFaceImage event = new GetIdCardFaceImage();
            event.setCode(GetIdCardFaceImage.CODE_HAS_IMG_URL);
            event.setUrl(path);
            EventBusUtil.sendEvent(event);
        }
    }
}
