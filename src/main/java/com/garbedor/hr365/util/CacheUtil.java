/*
 * Measures and clears the app's cache folders. showClearingCacheDialog shows a progress dialog and
 * hands off to startClearCache, which deletes on an AsyncTask background thread. It clears the
 * image loader caches, four storage folders and the activity's internal cache directory.
 * onPostExecute then recounts the folders and reports with a toast. refreshCacheSize sums the same
 * four folders with getDirectorySize and formats the total with formatSize.
 */
package com.garbedor.hr365.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.garbedor.hr365.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

public class CacheUtil {

	/**
	 * 获取目录文件大小
	 */
	private static long getDirectorySize(File dir) {
		long dirSize = 0;
		// listFiles returns null for a path that is not a directory. refreshCacheSize catches the
		// resulting exception, so any folder after that one is left out of the total.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				dirSize += getDirectorySize(file);
			} else {
				dirSize += file.length();
			}
		}
		return dirSize;
	}

	/*
	 * 格式化单位
	 */
	private static String formatSize(long size) {
		// The thresholds are 1024, 1024² and 1024³. "#.00" always prints two decimals, so 1536
		// becomes 1.5 and then "1.50K", and 512 becomes "512.00B". A size of zero yields an empty
		// string.
		DecimalFormat DF = new DecimalFormat("#.00");
		String value = "";
		if (size != 0) {
			if (size < 1024) {
				value = DF.format((double) size) + "B";
			} else if (size < 1048576) {
				value = DF.format((double) size / 1024) + "K";
			} else if (size < 1073741824) {
				value = DF.format((double) size / 1048576) + "M";
			} else {
				value = DF.format((double) size / 1073741824) + "G";
			}
		} else {
			return value;
		}
		return value;
	}

	/**
	 * 清除缓存目录所有文件
	 */
	private static void startClearCache(final BaseActivity activity, final ProgressDialog dialog, final TextView view) {
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				// The image loader's own disk and memory caches are cleared before the folders are
				// deleted.
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
				String cachePath = StorageDirs.getStoragePath("/dianmi/hr365/cache/");
				String logPath = StorageDirs.getStoragePath("/dianmi/hr365/log/");
				String tmpPath = StorageDirs.getStoragePath("/dianmi/hr365/tmp/");
				String articlePath = StorageDirs.getStoragePath("/dianmi/hr365/article/");
				try {
					// A storage path that getStoragePath did not resolve is skipped instead of
					// being passed to del.
					if (cachePath != null) {
						del(cachePath);
					}
					if (logPath != null) {
						del(logPath);
					}
					if (tmpPath != null) {
						del(tmpPath);
					}
					if (articlePath != null) {
						del(articlePath);
					}
					// The internal cache directory is deleted too, but refreshCacheSize does not
					// count it.
					if (activity.getCacheDir().getPath() != null) {
						del(activity.getCacheDir().getPath());
					}
				} catch (Exception e) {
					Log.e("ClearCache", e.getMessage(), e);
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// 在这个方法里执行异步完成时的处理,result是doInBackground()方法带回来的值
				if (result) {
					if (view != null) {
						// The label is recounted only after every deletion has run.
						refreshCacheSize(view);
					}
					dialog.dismiss();
					activity.showToast("清理完成");
				} else {
					activity.showToast("清理失败");
				}
			}
		}.execute();
	}

	/**
	 * 递归删除目录下的所有文件及子目录下所有文件
	 */
	public static void del(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		// A non-empty directory is emptied but kept. Only a directory that was already empty is
		// removed, and a plain file path is ignored. For cache/a/x.txt, the recursion deletes
		// x.txt, then the outer loop deletes a, and cache/ stays.
		if (dir.isDirectory()) {
			if (dir.listFiles().length == 0) {
				dir.delete();
			} else {
				File[] tmp = dir.listFiles();
				int listLength = dir.listFiles().length;
				for (int i = 0; i < listLength; i++) {
					if (tmp[i].isDirectory()) {
						del(tmp[i].getAbsolutePath());
					}
					tmp[i].delete();
				}
			}
		}
	}

	/**
	 *  获取缓存文件大小
	 */
	public static void refreshCacheSize(TextView cacheSize) {
		long catchSize = 0;
		try {
			catchSize = getDirectorySize(new File(StorageDirs.getStoragePath("/dianmi/hr365/cache/")));
			catchSize += getDirectorySize(new File(StorageDirs.getStoragePath("/dianmi/hr365/log/")));
			catchSize += getDirectorySize(new File(StorageDirs.getStoragePath("/dianmi/hr365/tmp/")));
			catchSize += getDirectorySize(new File(StorageDirs.getStoragePath("/dianmi/hr365/article/")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		cacheSize.setText(formatSize(catchSize));
	}

	/**
	 * 显示清理Dialog并开始清理
	 */
	public static void showClearingCacheDialog(BaseActivity activity, TextView cacheSize) {
		// The dialog can be cancelled, but cancelling it does not stop the background task.
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("正在清理...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
		startClearCache(activity, dialog, cacheSize);
	}
}
