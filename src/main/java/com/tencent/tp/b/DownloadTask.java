/*
 * Downloads a file from a given URL in the background and reports the outcome to a
 * DownloadListener on completion. doInBackground calls downloadApk, which first fetches a small
 * INI file to learn the expected size and then downloads the target into app storage. Failures are
 * turned into a result code, and onPostExecute maps that code to one listener callback.
 */
package com.tencent.tp.b;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import com.tencent.tp.Logger;
import com.tencent.tp.c.DownloadCallback;
import com.tencent.tp.c.Downloader;
import com.tencent.tp.c.FileUtils;
import com.tencent.tp.c.IniParser;

public class DownloadTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Package-private so code outside this class can set them; onProgressUpdate reads both.
	 */
	int total;
	int downloaded;
	/**
	 * Stays 0 on success; -1 means the local path could not be built, -2 means the download
	 * failed, and -99 means an unexpected exception.
	 */
	private int resultCode;
	/**
	 * Built with this task, so the callback can reach the task during the download.
	 */
	private DownloadCallback callback = new DownloadProgressCallback(this);
	private Context context;
	private String url;

	private DownloadListener listener;

	public DownloadTask(Context context, DownloadListener listener, String url) {
		this.context = context;
		this.listener = listener;
		this.url = url;
	}

	/**
	 * Downloads base.ini to a cache path, reads info/size, and deletes the file; any failure,
	 * including a missing or non-numeric value, gives 0.
	 */
	private int readIniSize() {
		int result = 0;
		String cachedFilePath;
		try {
			cachedFilePath = FileUtils.getFilePath(context,
					"base.ini");

			Downloader
					.download("https://download.example/gamesafe/mobile/app/android/base.ini", cachedFilePath, 0, null);

			IniParser iniParser = new IniParser(context, cachedFilePath, true);

			FileUtils.delete(cachedFilePath);

			String strSize = iniParser.getValue("info", "size");
			result = strSize != null ? Integer.parseInt(strSize) : 0;

			return result;
		} catch (Exception e) {
			return result;
		}
	}

	private void downloadApk() {
		// A size of 0 is passed on unchanged when the INI lookup fails.
		int fileSize = readIniSize();

		String url = this.url;
		String fileName;
		String cachedFilePath;

		try {
			fileName = FileUtils.getFileName(url);
			cachedFilePath = FileUtils.getFilePath(context, fileName);

		} catch (IOException e) {
			Logger.log(e.toString());
			// Reported as a storage error by onPostExecute.
			resultCode = -1;
			return;
		}
		
		try {
			Downloader.download(url, cachedFilePath, fileSize, callback);
		} catch (ClientProtocolException e) {
			Logger.log(e.toString());
			resultCode = -2;
		} catch (IOException e) {
			Logger.log(e.toString());
			resultCode = -2;
		} catch (InterruptedException e) {
			resultCode = -2;
		} catch (Exception ex) {
			resultCode = -2;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Reset before each run so a clean download reports success.
			resultCode = 0;
			downloadApk();

		} catch (Exception e) {
			Logger.log(e.toString());
			resultCode = -99;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A null listener means the result is silently dropped.
		if (listener != null) {
			if (resultCode == 0) {
				listener.onSuccess();
			} else if (resultCode == -2) {
				listener.onNetworkError();
			} else if (resultCode == -1) {
				listener.onStorageError();
			} else {
				listener.onError(resultCode);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (this.listener != null) {
			listener.onProgress(downloaded, total);
		}
	}
}
