package net.zalvovan.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.impl.SessionImpl;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * One HTTP(S) request over HttpURLConnection. execute* runs it on the SDK thread pool (or the one
 * given to setThreadPool) and calls the listener on that worker thread: 2xx gives Result 0 and
 * the body, another status gives Result(status) and the body, an I/O failure Result 65539 and null.
 */
public class HttpAsyncTask {
	private static final String TAG = HttpAsyncTask.class.getName();

	public interface HttpAsyncTaskListener {
		public void onReceive(Result result, String response);
	}

	public interface HttpAsyncTaskBitmapListener {
		public void onReceive(Result result, Bitmap bitmap);
	}

	private final String url;
	private final String method;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private ThreadPoolExecutor threadPool;

	public HttpAsyncTask(String url, String method) {
		this(url, method, null);
	}

	/**
	 * @param params parameters sent with every execute(Map, ...) of this task
	 */
	public HttpAsyncTask(String url, String method, Map params) {
		this.url = url;
		this.method = method;
		putAll(this.params, params);
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void setThreadPool(ThreadPoolExecutor threadPool) {
		this.threadPool = threadPool;
	}

	/**
	 * GET and DELETE send the parameters as query string, other methods as a form body.
	 */
	public void execute(Map<String, String> params, HttpAsyncTaskListener listener) {
		Map<String, String> all = new LinkedHashMap<String, String>(this.params);
		putAll(all, params);
		String query = encode(all);
		if ("GET".equals(method) || "DELETE".equals(method)) {
			start(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null, null, listener);
		} else {
			start(url, query.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded; charset=UTF-8", listener);
		}
	}

	public void execute(JSONObject body, HttpAsyncTaskListener listener) {
		start(url, String.valueOf(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8", listener);
	}

	/**
	 * Sends body as it is. HttpURLConnection sends a GET with a body as POST.
	 */
	public void execute(String body, HttpAsyncTaskListener listener) {
		start(url, (body == null ? "" : body).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8", listener);
	}

	public void execute(ByteArrayEntity entity, HttpAsyncTaskListener listener) {
		start(url, toBytes(entity), null, listener);
	}

	/**
	 * Like execute(ByteArrayEntity, ...) but runs on the caller's thread and returns after the
	 * listener was called.
	 */
	public void executeCurrentThread(ByteArrayEntity entity, HttpAsyncTaskListener listener) {
		request(url, toBytes(entity), null, listener);
	}

	public void executeBitmap(final String bitmapUrl, final HttpAsyncTaskBitmapListener listener) {
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Result result;
				Bitmap bitmap = null;
				HttpURLConnection connection = null;
				try {
					connection = open(bitmapUrl, null, null);
					int status = connection.getResponseCode();
					if (status / 100 == 2) {
						bitmap = BitmapFactory.decodeStream(connection.getInputStream());
						result = bitmap != null ? new Result(0, "Success") : new Result(65538, "Bitmap decode failed");
					} else {
						result = new Result(status, "HTTP status " + status);
					}
				} catch (IOException e) {
					result = new Result(65539, e.toString());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				Log.v(TAG, "executeBitmap " + bitmapUrl + " : " + result);
				if (listener != null) {
					listener.onReceive(result, bitmap);
				}
			}
		});
	}

	private ThreadPoolExecutor getThreadPool() {
		return threadPool != null ? threadPool : SessionImpl.getInstance().getThreadPool();
	}

	private void start(final String target, final byte[] body, final String contentType, final HttpAsyncTaskListener listener) {
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				request(target, body, contentType, listener);
			}
		});
	}

	private void request(String target, byte[] body, String contentType, HttpAsyncTaskListener listener) {
		Log.v(TAG, "Request " + method + " " + target);
		Result result;
		String response = null;
		HttpURLConnection connection = null;
		try {
			connection = open(target, body, contentType);
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			response = in == null ? "" : new String(read(in), StandardCharsets.UTF_8);
			result = status / 100 == 2 ? new Result(0, "Success") : new Result(status, "HTTP status " + status);
		} catch (IOException e) {
			result = new Result(65539, e.toString());
			response = null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		Log.v(TAG, "Response " + target + " : " + result + "\nbody : " + response);
		if (listener != null) {
			listener.onReceive(result, response);
		}
	}

	private HttpURLConnection open(String target, byte[] body, String contentType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		int timeout = Configuration.getHttpTimeOutSec() * 1000;
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod(method);
		boolean hasContentType = false;
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
			hasContentType |= "Content-Type".equalsIgnoreCase(header.getKey());
		}
		if (body != null) {
			if (contentType != null && !hasContentType) {
				connection.setRequestProperty("Content-Type", contentType);
			}
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		return connection;
	}

	private static void putAll(Map<String, String> target, Map source) {
		if (source != null) {
			for (Object key : source.keySet()) {
				Object value = source.get(key);
				target.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
			}
		}
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static byte[] toBytes(ByteArrayEntity entity) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			entity.writeTo(out);
		} catch (IOException e) {
			Log.e(TAG, "entity : " + e);
		}
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
