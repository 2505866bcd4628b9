/*
 * Gathers static helpers used across the app: thin wrappers over the shared config store, device
 * and package queries, pixel and layout sizing, number and text checks, digest helpers, and
 * builders for the app's dialogs and popups. Most dialog builders return an unshown Dialog so the
 * caller decides when to show it, while createTipDialog and getCancelReasonDialog show at once.
 * The class holds no state of its own; every method works only on its arguments and the config
 * store.
 */
package com.garbedor.hr365.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.adapter.CancelReasonAdapter;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.util.ShareUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 应用工具: 对话框、键盘、尺寸、格式化、校验、摘要, 以及与 ConfigStore 共用存储的配置读写
 */
public class AppUtils {

    /**
     * Receives the chosen or typed cancel reason from getCancelReasonDialog when the user
     * confirms.
     */
    public interface OnCancelReasonListener {
        void OkClick(String msg);
    }

    // ---------- 配置(存于 ConfigStore) ----------

    public static void saveConfigData(String key, String value) {
        // Every config helper here forwards to ConfigStore, so values saved through them are the
        // same ones other code reads straight from ConfigStore.
        ConfigStore.save(key, value);
    }

    public static String getConfigData(String key) {
        return ConfigStore.getConfigValue(key);
    }

    public static void saveBooleanConfigData(String key, boolean value) {
        ConfigStore.save(key, value);
    }

    public static boolean getBooleanConfigData(String key) {
        return ConfigStore.getBooleanConfigValue(key);
    }

    public static void saveIntConfigData(String key, int value) {
        ConfigStore.save(key, value);
    }

    public static int getIntConfigData(String key) {
        // The stored value is read as a long and narrowed to int, so a value outside the int range
        // wraps; for example, 4294967297 comes back as 1.
        return (int) ConfigStore.getLongConfigValue(key);
    }

    public static void savaObjConfigData(String key, Object obj) {
        ConfigStore.saveObjConfigData(key, obj);
    }

    public static <T> List<T> getListConfigData(String key, Class<T> clazz) {
        return ConfigStore.getListConfigData(key, clazz);
    }

    /**
     * 设备唯一标识, 第一次使用时生成并保存
     */
    public static String getUUID(Context context) {
        // Reuses the stored id. An empty value or the literal none counts as missing; then a
        // random UUID is made and saved, so later calls return that same id.
        String uuid = AppConfig2.getUUID();
        if (TextUtils.isEmpty(uuid) || "none".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppConfig2.saveUUID(uuid);
        }
        return uuid;
    }

    // ---------- 应用与设备 ----------

    public static String getAppVersionName(Context context) {
        try {
            // versionName can be null in the package info, so both a null name and a failed lookup
            // give an empty string.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The lookup itself is the test: it throws NameNotFoundException for an absent
            // package, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE both count as a tablet because
        // XLARGE has the higher value.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 该界面是否在本应用的任务栈中
     */
    public static boolean isActivityRunning(Class<?> activityClass, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and matches the class name against each task's bottom or top
        // activity only, so an activity in the middle of a stack is not found.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if ((task.baseActivity != null && activityClass.getName().equals(task.baseActivity.getClassName()))
                        || (task.topActivity != null && activityClass.getName().equals(task.topActivity.getClassName()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void installPkgByFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is handed to the package installer through a file Uri; NEW_TASK lets the call
        // start from a context that is not an activity.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideKb(Context context) {
        // Only an Activity has a focused view; for any other context, or when nothing has focus,
        // the keyboard is left as it is.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    // ---------- 尺寸 ----------

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5 px rather than the truncated 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 首页广告高度: 按原图 640*300 的比例
     */
    public static int getBannerAdHeight(Context context) {
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 300 / 640 = 506.
        return getDeviceWidth(context) * 300 / 640;
    }

    /**
     * 医院详情地图高度: 屏幕宽度的一半
     */
    public static int getPoiMapHeight(Context context) {
        return getDeviceWidth(context) / 2;
    }

    /**
     * GridView 显示全部条目所需的高度(按第一项的高度计算每行)
     */
    public static int getGvHeight(GridView gridView, int numColumns, Context context) {
        ListAdapter adapter = gridView.getAdapter();
        // No adapter or no items gives 0, so callers can apply the height without a separate
        // check.
        if (adapter == null || adapter.getCount() == 0) {
            return 0;
        }
        // Only the first item is measured, with the column width as an upper bound and unlimited
        // height; every row is then taken to be that tall.
        View item = adapter.getView(0, null, gridView);
        item.measure(View.MeasureSpec.makeMeasureSpec(getDeviceWidth(context) / numColumns, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // This rounds the row count up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        // Spacing falls only between rows, so 3 rows of 100 px with 10 px spacing and no padding
        // give 300 + 20 = 320.
        return rows * item.getMeasuredHeight() + (rows - 1) * gridView.getVerticalSpacing()
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
    }

    // ---------- 格式化与校验 ----------

    /**
     * 保留两位小数, 如 1234.5 → "1234.50"
     */
    public static String getFormatDouble(double value) {
        // Locale.US makes the decimal separator a dot whatever the device locale, and the leading
        // 0 in the pattern keeps a zero before it, so 0.5 becomes 0.50.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * 金额显示, 同 getFormatDouble
     */
    public static String getShowDouble(double value) {
        return getFormatDouble(value);
    }

    /**
     * 月数最少的一项, 列表为空时返回 null
     */
    public static SelectMonth getMinSelectMonth(List<SelectMonth> list) {
        // On a tie the first item with the smallest month count is kept, since only a strictly
        // smaller count replaces it; a null or empty list gives null.
        SelectMonth min = null;
        if (list != null) {
            for (SelectMonth month : list) {
                if (min == null || month.getMonthCnt() < min.getMonthCnt()) {
                    min = month;
                }
            }
        }
        return min;
    }

    /**
     * 11位、以1开头的手机号码
     */
    public static boolean checkMobile(String mobile) {
        // matches requires the whole string to fit, so 12345678901 passes, while a country prefix,
        // spaces or a twelfth digit fail; null gives false.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static boolean isAllChinese(String text) {
        // Every character must lie between U+4E00 and U+9FA5; an empty string fails because the
        // pattern needs at least one character.
        return text != null && text.matches("[\\u4e00-\\u9fa5]+");
    }

    // ---------- 摘要与编码 ----------

    public static byte[] encryptSHA(byte[] data) {
        try {
            // In the Java security API, SHA names SHA-1, so the digest is 20 bytes; a missing
            // algorithm becomes an unchecked exception.
            return MessageDigest.getInstance("SHA").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 字符串(UTF-8)的 MD5, 32位小写十六进制
     */
    public static String md5(String text) {
        try {
            // Each of the 16 digest bytes becomes two hex digits, so the result is always 32
            // characters; a null text ends in a RuntimeException.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 文件的 MD5, 文件不存在或读取失败时返回 ""
     */
    public static String md5sum(String path) {
        File file = new File(path);
        // A missing path or a directory returns an empty string before any reading starts.
        if (!file.isFile()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // The file is read 8 KB at a time, so large files are hashed without loading them
            // whole; read returns -1 at the end, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            in.close();
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps a byte into 0 to 255 first, so the byte -1 prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality argument is ignored for lossless PNG. The bitmap is recycled only after
        // compress has read it, and when needRecycle is true the caller must not use it
        // afterwards.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    // ---------- 对话框 ----------

    public static Dialog createLoadingDialog(Context context, String msg) {
        // The dialog spins without progress and ignores touches outside it; back still cancels it
        // unless a caller turns that off, as createPayResultLoadingDialog does.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog createPayResultLoadingDialog(Context context) {
        // Back cannot cancel this one either, so it must be dismissed in code.
        Dialog dialog = createLoadingDialog(context, "正在查询支付结果...");
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 显示一条说明
     */
    public static void createTipDialog(Context context, String title, String msg) {
        // Built and shown at once; the button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("知道了", null).show();
    }

    public static Dialog createConfirmDialog(Context context, String msg, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener and only closes; the dialog is returned unshown.
        return new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null).create();
    }

    public static Dialog createDialog(Context context, String msg, DialogInterface.OnClickListener okListener) {
        return createConfirmDialog(context, msg, okListener);
    }

    /**
     * 确定按钮点击时调用 okListener, 对话框由调用者关闭
     */
    public static Dialog createConfirmDialog(Context context, String title, String msg, final View.OnClickListener okListener) {
        // The positive button gets a null listener here and is rewired in onShow, because a
        // builder-set button always closes the dialog after its click. This way the dialog stays
        // open until okListener dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button once the dialog has been shown, which is why
                // the wiring happens in the show listener.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
            }
        });
        return dialog;
    }

    /**
     * 强制更新: 只能更新
     */
    public static Dialog createForceDialog(Activity activity, String msg, DialogInterface.OnClickListener okListener) {
        // setCancelable(false) blocks back and outside touches, and there is no negative button,
        // so the update action is the only way out.
        return new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(msg)
                .setPositiveButton("立即更新", okListener)
                .setCancelable(false).create();
    }

    public static Dialog createNewVersionDialog(Activity activity, String msg, DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(msg)
                .setPositiveButton("立即更新", okListener)
                .setNegativeButton("以后再说", null).create();
    }

    /**
     * 推荐应用: 确定后打开推荐分享面板
     */
    public static Dialog createShareAppDialog(final Activity activity, String msg) {
        return new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The popup returned by ShareUtils is shown at the bottom of the
                        // activity's window.
                        ShareUtils.doShare(activity, null, "recommend")
                                .showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                })
                .setNegativeButton("取消", null).create();
    }

    /**
     * 通知: 有 target(应用内链接)时可点“查看”打开
     */
    public static Dialog createInfoDialog(final Activity activity, final String target, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg);
        // With no target there is only a dismiss button; with one, the positive button passes the
        // target to UrlRouter.
        if (TextUtils.isEmpty(target)) {
            builder.setPositiveButton("知道了", null);
        } else {
            builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UrlRouter.goUrl(activity, target);
                }
            }).setNegativeButton("知道了", null);
        }
        return builder.create();
    }

    /**
     * 注册红包: 显示金额, “查看”打开我的红包
     */
    public static Dialog createLuckMoneyDialog(final Activity activity, String amount, String bid, String bizType) {
        return new AlertDialog.Builder(activity).setTitle("恭喜您获得红包")
                .setMessage("红包金额：" + amount + "元")
                .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Always opens the red packet page through the app's hr365 link, whatever
                        // the amount.
                        UrlRouter.goUrl(activity, "hr365://ui/red_package");
                    }
                })
                .setNegativeButton("知道了", null).create();
    }

    /**
     * 取消订单原因列表(配置 "order_cancel_reason")
     */
    public static PopupWindow getReasonPop(Context context, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setAdapter(new CancelReasonAdapter(context));
        listView.setOnItemClickListener(listener);
        listView.setBackgroundColor(Color.WHITE);
        // The popup spans the full width and wraps the list's height; being focusable with a
        // transparent background lets an outside touch or back close it.
        PopupWindow popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popup;
    }

    /**
     * 选择取消订单的原因(配置 "order_cancel_reason"); 没有配置原因时输入原因
     */
    public static void getCancelReasonDialog(Activity activity, final OnCancelReasonListener listener) {
        final CancelReasonAdapter adapter = new CancelReasonAdapter(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("请选择取消原因")
                .setNegativeButton("取消", null);
        // With configured reasons, tapping a row confirms at once. With none, the user types a
        // reason and confirms with OK, which can pass an empty string.
        if (adapter.getCount() > 0) {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped row, used to fetch that row's reason from
                    // the adapter.
                    listener.OkClick(adapter.getItem(which).getReason());
                }
            });
        } else {
            final EditText input = new EditText(activity);
            builder.setView(input).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.OkClick(input.getText().toString());
                }
            });
        }
        builder.show();
    }
}
