/*
 * Settings screen whose rows all go through one onClick switch on the view id. It shows the total
 * size of four cache directories and clears them on request. A confirmation dialog opens a
 * progress dialog, an AsyncTask deletes the directories off the main thread, and its completion
 * messages handler, which closes the dialog and measures again. It also shows the app version, a
 * red dot on the update row when flagged, and the host-change row only in test mode.
 */
package com.garbedor.hr365.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.StorageDirs;
import com.garbedor.hr365.util.UpdateManager;
import com.garbedor.widget.TitleBar;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown in onCreate when the "msgMyUpdata" red dot is flagged, and hidden as soon as the
     * update row is tapped.
     */
    View checkUpdateDot;


    private TextView cacheSizeText;
    Activity activity;
    /**
     * Created anew for each clear; null before the first one, which is why handler checks it.
     */
    ProgressDialog progressDialog;
    /**
     * Gets the message the clear task posts when it ends: closes the dialog and shows the new size.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            refreshCacheSize();
        }
    };

    /**
     * 采用递归思想，计算一个文件夹所占用的真实大小
     */
    private long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a missing, unreadable or non-directory path, which counts as
        // 0. Only file lengths are summed, never the directory entries themselves.
        if (files == null) {
            return size;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                size += getDirectorySize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * 创建提示窗口（是否清除缓存）
     */
    private AlertDialog createClearCacheDialog() {
        AlertDialog clearCacheDialog = new AlertDialog.Builder(this)
                .setTitle("提示").setMessage("您需要清理缓存吗？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showClearProgress();
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        return clearCacheDialog;
    }

    /**
     * 将字节单位的数字转换为以B、K、M、G为单位的文件大小
     *
     * @param size 需要转换的数字，以B为单位
     */
    private String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // A size of 0 gives an empty string, so no size is shown. The limits are 1024, 1024² and
        // 1024³, and "#.00" keeps two decimals, so 1536 gives "1.50K" and 3145728 gives "3.00M".
        if (size == 0) {
            fileSizeString = "";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    final void showClearProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在清理...");
        progressDialog.setIndeterminate(true);
        // Cancelable, so back can close the dialog while the deletion goes on.
        progressDialog.setCancelable(true);
        progressDialog.show();
        startClearCacheTask();
    }

    private void startClearCacheTask() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // These are the same four directories that refreshCacheSize measures, so the two
                // lists must change together.
                del(StorageDirs.getStoragePath("/dianmi/hr365/cache/"));
                del(StorageDirs.getStoragePath("/dianmi/hr365/log/"));
                del(StorageDirs.getStoragePath("/dianmi/hr365/tmp/"));
                del(StorageDirs.getStoragePath("/dianmi/hr365/article/"));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, and the message makes handler close the
                // dialog and refresh the size.
                handler.sendEmptyMessage(0);
            }
        }.execute();
    }

    /**
     * 刷新缓存
     */
    final void refreshCacheSize() {
        // An exception while measuring stops the sum and shows the total gathered so far.
        // cacheSizeText must be set before this runs, as onCreate does.
        long size = 0;
        try {
            File file2 = new File(StorageDirs.getStoragePath("/dianmi/hr365/cache/"));
            size += this.getDirectorySize(file2);
            File file3 = new File(StorageDirs.getStoragePath("/dianmi/hr365/log/"));
            size += this.getDirectorySize(file3);
            File file4 = new File(StorageDirs.getStoragePath("/dianmi/hr365/tmp/"));
            size += this.getDirectorySize(file4);
            File file5 = new File(StorageDirs.getStoragePath("/dianmi/hr365/article/"));
            size += this.getDirectorySize(file5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheSizeText.setText(formatSize(size));

    }

    /**
     * 删除文件夹
     *
     * @param filePath 文件夹的路径
     */
    public void del(String filePath) {
        File f = new File(filePath);
        // Missing paths and plain files are ignored, and an empty directory deletes itself. In a
        // non-empty one, each subdirectory is emptied by recursion before each entry is deleted,
        // while the directory passed in stays.
        if (f.exists() && f.isDirectory()) {
            if (f.listFiles().length == 0) {
                f.delete();
            } else {
                File[] files = f.listFiles();
                int size = f.listFiles().length;
                for (int i = 0; i < size; i++) {
                    if (files[i].isDirectory()) {
                        del(files[i].getAbsolutePath());
                    }
                    files[i].delete();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each id here was given this listener in onCreate.
        switch (v.getId()) {
            case R.id.ll_about:
                BrowserActivity.startBrowser(Urls.aboutUrl, context);
                break;
            case R.id.ll_help:
                BrowserActivity.startBrowser(Urls.helpUrl, context);
                break;
            case R.id.ll_feedback:
                startActivity(FeedbackActivity.class);
                break;
            case R.id.ll_clear_cache:
                createClearCacheDialog().show();
                break;
            case R.id.ll_checkupdate:
                new UpdateManager().checkUpdate(context, true);
                // The dot is hidden as soon as the check starts, whatever the check finds.
                checkUpdateDot.setVisibility(View.GONE);
                break;
            case R.id.ll_rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + getPackageName())));
                // 评分
                break;
            case R.id.ll_change_host:
                startActivity(ChangeHostActivity.class);
                break;
            case R.id.ll_set_pw:
                startActivity(SetUserPasActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_setting);
        TitleBar tb = (TitleBar) findViewById(R.id.v_title);
        tb.setTitle("设置");
        activity = this;
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_help).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_checkupdate).setOnClickListener(this);
        findViewById(R.id.ll_rate).setOnClickListener(this);
        findViewById(R.id.ll_set_pw).setOnClickListener(this);
        findViewById(R.id.ll_change_host).setOnClickListener(this);
        checkUpdateDot = findViewById(R.id.iv_red_dot_check_update);
        if (RedDot.hasRedDot("msgMyUpdata", context)) {
            checkUpdateDot.setVisibility(View.VISIBLE);
        }
        // 设置修改密码
        findViewById(R.id.ll_set_pw).setVisibility(View.GONE);

        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        // The size is measured once here; after that, only the clear flow refreshes it.
        refreshCacheSize();
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        // Shows the version name followed by the version code in brackets.
        versionText.setText("版本号:" + AppUtils.getAppVersionName(this) + "(" + AppUtils.getAppVersionCode(this) + ")");
        // The change-host entry is shown only when AppConfig2.testMode is set.
        if (AppConfig2.testMode) {
            findViewById(R.id.ll_change_host).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_change_host).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home item closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsEvents.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.onResume(this);
    }
}
