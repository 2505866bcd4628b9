/*
 * Checks the server for a newer app build, asks the user, downloads the package into a cache
 * directory while a progress dialog is shown, and installs it once the file's MD5 matches the
 * expected value. checkUpdate must run first, because it stores the activity that
 * showUpdateDialog, downloadApk and createTipDialog all use. createTipDialog assigns the progress
 * views that the download's progress callback updates, so the dialog is built before the request
 * starts. A file already downloaded whose checksum still matches is installed without downloading
 * it again.
 */
package com.garbedor.hr365.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.Update;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class UpdateManager {
	/**
	 * Set by checkUpdate and null until then; every other method depends on it.
	 */
	private Activity activity;
	/**
	 * Assigned by createTipDialog and written from onProgress on the UI thread.
	 */
	ProgressBar progressBar;
	TextView progressText, downloadedText;

	private void showUpdateDialog(final Update update) {
		// Both branches start the download when the user confirms; they differ only in which
		// AppUtils dialog builder shows the update message.
		if (update.isForceUpdate()) {
			AppUtils.createForceDialog(activity, update.getUpdateMsg(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadApk(update);

				}
			}).show();
		} else {
			AppUtils.createNewVersionDialog(activity, update.getUpdateMsg(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadApk(update);

				}
			}).show();
		}
	}

	private void downloadApk(final Update update) {
		// The file name is fixed, so each download replaces the previous package in the same
		// place.
		String fileDir = StorageDirs.getStoragePath("/examplecorp/hr365/cache/");
		File file = new File(fileDir + File.separator + "update.apk");

		// A cached package is reused when its checksum matches the server's value, compared
		// case-insensitively; otherwise the old file is deleted so the handler writes a fresh one.
		String md5 = AppUtils.md5sum(file.getAbsolutePath());
		if (file.exists() && md5.equalsIgnoreCase(update.getMd5())) {
			AppUtils.installPkgByFile(activity, file);
			return;
		} else if (file.exists()) {
			file.delete();
		}

		Logger.log("=== DownloadApk! ===");

		// The dialog is built before the request so the progress views are assigned when the first
		// onProgress arrives.
		final Dialog tipDialog = createTipDialog();

		DataApi.getInstance(activity).downloadApk(update.getDownloadUrl(), new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
				// On failure the dialog is closed and the partial file is deleted, so the next
				// attempt does not find a truncated package.
				tipDialog.dismiss();
				file.delete();
				throwable.printStackTrace();
			}

			@Override
			public void onProgress(final long bytesWritten, final long totalSize) {
				// Progress arrives from the HTTP handler, so the view updates are posted to the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.log("=== Progress is :" + bytesWritten * 1.0 / totalSize * 100 + "% ===");
						// For example, 5,242,880 of 10,485,760 bytes gives 50, shown as "50%", and
						// the text below reads 5.00M/10.00M.
						int process = (int) (bytesWritten * 1.0 / totalSize * 100);
						progressText.setText(process + "%");
						progressBar.setProgress(process);

						double totalM = totalSize / 1024.0 / 1024.0;
						double hasDownloadM = bytesWritten / 1024.0 / 1024.0;

						downloadedText.setText("已完成：" + String.format("%.2f",hasDownloadM) + "M/" + String.format("%.2f",totalM) + "M");
					}
				});

			}


			@Override
			public void onSuccess(int i, Header[] headers, File file) {
				// The checksum is checked again after download, and the install starts only while
				// MainActivity is still running; otherwise the file stays where the next
				// downloadApk call will check it.
				String md5 = AppUtils.md5sum(file.getAbsolutePath());

				if (file.exists() && md5.equalsIgnoreCase(update.getMd5())) {
					if (AppUtils.isActivityRunning(MainActivity.class, activity)) {
						tipDialog.dismiss();
						AppUtils.installPkgByFile(activity, file);

					}
				}
			}

		});
	}

	/**
	 * showFailure only controls whether a negative server result appears as a toast; transport
	 * failures reach an empty onFailure and show nothing.
	 */
	public void checkUpdate(final Activity activity, final boolean showFailure) {
		this.activity = activity;
		DataApi.getInstance(activity).checkUpdate(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// The response is a Result wrapper, and its data is parsed as an Update only when
				// isResult is true.
				Result result = JSON.parseObject(bytes, Result.class);
				if (result.isResult()) {

					Update update = JSON.parseObject(result.getData(), Update.class);
					showUpdateDialog(update);
				} else {
					if (showFailure)
						Toast.makeText(activity, result.getMsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}


	/**
	 * Builds and shows the download dialog and assigns the progress views. The cancel button is
	 * hidden, and OK only dismisses the dialog without stopping the download.
	 */
	public Dialog createTipDialog() {
		View downloadDialog = LayoutInflater.from(activity).inflate(
				R.layout.update_download_dialog, null);
		final Dialog tipDialog = new Dialog(activity, R.style.update_dialog);
		tipDialog.setContentView(downloadDialog);
		progressBar = (ProgressBar) downloadDialog.findViewById(R.id.pb_downloading);
		progressText = (TextView) downloadDialog.findViewById(R.id.tv_pb);
		downloadedText = (TextView) downloadDialog.findViewById(R.id.tv_has_download);
		View btn_cancel = downloadDialog
				.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.GONE);

		View button = downloadDialog
				.findViewById(R.id.btn_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		tipDialog.show();
		return tipDialog;
	}

}
