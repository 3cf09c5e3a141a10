package com.tencent.tp.b;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tp.c.DownloadCallback;

class DownloadProgressCallback implements DownloadCallback {
	final DownloadTask task;
	private Handler handler = new Handler(Looper.getMainLooper());

	DownloadProgressCallback(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(int downloaded, int total) {
		task.downloaded = downloaded;
		task.total = total;
		// 进度在UI线程上报
		handler.post(new Runnable() {
			@Override
			public void run() {
				task.onProgressUpdate();
			}
		});
	}

	@Override
	public boolean isCancelled() {
		return task.isCancelled();
	}
}
