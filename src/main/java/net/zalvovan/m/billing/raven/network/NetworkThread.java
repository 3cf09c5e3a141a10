package net.zalvovan.m.billing.raven.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * Sends one form-encoded request on the executor and hands the outcome to the callback on that
 * executor's thread.
 */
public class NetworkThread {
	private static final String TAG = "NetworkThread";
	private static final int TIMEOUT_MS = 15000;

	private NetworkEnvironment env;
	private ThreadPoolExecutor executor;
	private NetworkCallback callback;

	public NetworkThread(NetworkEnvironment env, ThreadPoolExecutor executor, NetworkCallback callback) {
		this.env = env;
		this.executor = executor;
		this.callback = callback;
	}

	public void start(final Map params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				request(params);
			}
		});
	}

	private void request(Map params) {
		HttpURLConnection conn = null;
		int resultCode;
		String message;
		try {
			String body = makeEntity(params);
			boolean isPost = "POST".equalsIgnoreCase(env.getMethod());
			String url = env.getUrl();
			if (!isPost && body.length() > 0) {
				url = url + "?" + body;
			}
			IAP.logIAP(TAG, env.getMethod() + " " + url);

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(isPost ? "POST" : "GET");
			if (isPost) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}

			int status = conn.getResponseCode();
			message = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
			resultCode = status == HttpURLConnection.HTTP_OK ? 0 : status;
			IAP.logIAP(TAG, "response " + status + " : " + message);
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -1;
			message = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		callback.onReceive(resultCode, message);
	}

	private static String makeEntity(Map params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
