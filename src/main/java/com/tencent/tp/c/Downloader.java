/*
 * Downloads a URL to a local file over HTTP. It writes into a sibling ".tmp" file and renames that
 * onto the destination only after a 2xx status and a byte count that matches any Content-Length.
 * An optional callback gets progress updates and is polled for cancellation before each buffer
 * read. Any Throwable raised during the download is rethrown unchanged through sneakyThrow, so
 * checked exceptions leave without being wrapped.
 */
package com.tencent.tp.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class Downloader {

	/**
	 * Returns the HTTP status code. It returns 200 with no request when desPath already holds
	 * exactly expectSize bytes, and 801 when the callback cancels mid-transfer. An expectSize of 0
	 * never takes the shortcut, because isFileComplete rejects sizes below 1.
	 */
	public static int download(final String srcUrl, String desPath,
			int expectSize, DownloadCallback callback) throws IOException, InterruptedException {
		try {
			if (FileUtils.isFileComplete(desPath, expectSize)) {
				if (callback != null) {
					callback.onProgress(expectSize, expectSize);
					Thread.sleep(100);
				}
				return 200;
			}

			if (callback != null) {
				callback.onProgress(0, 0);
			}
			HttpClient httpClient = HttpClientProvider.getHttpClient();
			
			HttpResponse response = null;
			int code = 0;
			int readLen = 0;
			int totalLen = 0;
			InputStream input = null;
			FileOutputStream output = null;
			// Writing to a temporary path keeps a partial or cancelled download from replacing
			// desPath.
			String tmpPath = desPath + ".tmp";
			HttpUriRequest request = null;

			request = new HttpGet(srcUrl);
			response = httpClient.execute(request);
			code = response.getStatusLine().getStatusCode();
			input = response.getEntity().getContent();
			FileUtils.ensureParentDir(tmpPath);
			totalLen = getContentLength(response);
			output = new FileOutputStream(tmpPath);
			byte[] buffer = new byte[2048];

			while (true) {
				// 下载被取消时返回 801
				if (callback != null && callback.isCancelled()) {
					code = 801;
					break;
				}
				int nRead = input.read(buffer);
				// A read of 0 or -1 is taken as end of stream.
				if (nRead <= 0) {
					break;
				}
				output.write(buffer, 0, nRead);
				readLen += nRead;
				
				if (callback != null) {
					callback.onProgress(readLen, totalLen);
				}
			}
			output.close();
			input.close();
			if (callback != null) {
				callback.onProgress(readLen, totalLen);
			}
			// Example: a 1000-byte Content-Length with 600 bytes read leaves the .tmp file in
			// place. A missing header (0) accepts any length, and the cancel code 801 also skips
			// the move.
			if (code >= 200 && code < 300 && (totalLen <= 0 || readLen == totalLen)) {
				FileUtils.moveFile(tmpPath, desPath);
			}
			return code;
		} catch (Throwable t) {
			// sneakyThrow always throws, so this throw exists only to satisfy the compiler.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns 0 when the header is absent, which download treats as an unknown length.
	 */
	private static int getContentLength(HttpResponse response) {
		int contentLength = 0;
		Header header = response.getFirstHeader("Content-Length");
		if (header != null) {
			contentLength = Integer.valueOf(header.getValue());
		}
		return contentLength;
	}

	/**
	 * True only when the connectivity service exists, there is an active network, and that network
	 * reports itself available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean flag = false;
		if (connectivity != null) {
			NetworkInfo currentNetwork = connectivity.getActiveNetworkInfo();
			if (currentNetwork != null) {
				boolean isConnect = currentNetwork.isAvailable();
				flag = isConnect;
			}
		}
		return flag;
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
