package com.tencent.tp.c;

public interface DownloadCallback {

	void onProgress(int downloaded, int total);

	boolean isCancelled();
}
