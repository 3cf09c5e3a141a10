/*
 * Drives an app self-update: shows a progress dialog, starts a DownloadTask for the update
 * package, and acts as that task's DownloadListener. Progress callbacks update the dialog, and
 * each terminal callback first dismisses it. Success installs the downloaded file and force-exits;
 * each error callback shows a message dialog whose button goes to the shared listener.
 */
package com.tencent.tp.b;

import android.content.Context;

import com.tencent.tp.Logger;
import com.tencent.tp.TssSdk;
import com.tencent.tp.a.Listener;
import com.tencent.tp.a.MessageDialog;
import com.tencent.tp.a.ProgressDialog2;
import com.tencent.tp.c.ApkInstaller;
import com.tencent.tp.c.FileUtils;

public class UpdateController implements DownloadListener {

	private Context context;
	private String title;
	/**
	 * Handed to every error dialog as its button listener.
	 */
	private Listener listener = new ForceExitListener(this);

	private ProgressDialog2 progressDialog;

	private DownloadTask task;

	public UpdateController(Context context) {
		this.context = context;
	}

	private String formatSize(int size) {
		// Converts bytes to megabytes with two decimals, e.g. 1572864 becomes "1.50MB".
		return String.format("%.2fMB", size * 1.0 / 1024 / 1024);
	}

	@Override
	public void onSuccess() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		try {

			// Rebuilds the path from the same URL startUpdate downloads, so the two URLs must stay
			// identical for the file to be found.
			String fileName = FileUtils.getFileName("https://download.example/gamesafe/mobile/app/android/tpsafe.apk");
			String filePath = FileUtils.getFilePath(context, fileName);
			if (FileUtils.exists(filePath)) {

				ApkInstaller installer = new ApkInstaller(context);
				installer.install(filePath);
				// Waits two seconds after starting the install before calling forceExit.
				Thread.sleep(2000);
				TssSdk.forceExit();

			} else {
				Logger.log(filePath + "not exists");
			}
		} catch (Exception ex) {
			Logger.log(ex.toString());
		}
	}

	@Override
	public void onError(int errorCode) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		new MessageDialog(context).show("错误", "发生未知错误，错误码：" + errorCode + "。", "确定",
				null, listener);

	}

	@Override
	public void onProgress(int downloaded, int total) {
		// Skips updates when the total is unknown, which avoids division by zero.
		if (total > 0) {
			// Multiplies as long so large sizes do not overflow, e.g. 30,000,000 bytes × 100
			// exceeds the int range.
			int progress = (int) (downloaded * 100L / total);

			// Recreates the dialog if a terminal callback already dismissed it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog2(context);
				progressDialog.show(this.title, null, null);
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setProgress(progress);
				progressDialog.setCurrentText(formatSize(downloaded));
				progressDialog.setTotalText("/" + formatSize(total));
			}

		}
	}

	public void startUpdate(String title) {
		this.title = title;
		// The dialog is shown before the task starts, so it is visible even before any progress
		// arrives.
		this.progressDialog = new ProgressDialog2(context);
		this.progressDialog.show(this.title, null, null);

		task = new DownloadTask(context, this, "https://download.example/gamesafe/mobile/app/android/tpsafe.apk");

		task.execute();

	}

	@Override
	public void onNetworkError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		new MessageDialog(context).show("错误", "系统网络异常，请检查您的网络链接是否正常。",
				"确定", null, listener);
	}

	@Override
	public void onStorageError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		new MessageDialog(context).show("错误", "文件读写异常，请检查您的手机存储空间是否已满。",
				"确定", null, listener);
	}

}
