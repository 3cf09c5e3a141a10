/*
 * Outcomes reported by a DownloadTask, with sizes given in bytes.
 */
package com.tencent.tp.b;

public interface DownloadListener {

	void onSuccess();

	void onError(int errorCode);

	void onProgress(int downloadSize, int totalSize);
	
	void onNetworkError();
	
	void onStorageError();
}
