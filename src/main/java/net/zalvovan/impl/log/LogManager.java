/*
 * Queues game log records, sends them to the session's "logUrl" endpoint as gzipped JSON, and
 * keeps failed sends in SharedPreferences so a repeating timer can retry them. A record passed to
 * addGameLogData gets the common device and session fields and is posted at once; if the post
 * fails, it is appended to the stored JSON array. makeLogTimer schedules a task that reloads that
 * array on each tick and resends it either in one request or in chunks of the configured maximum
 * count. Stored entries are removed only after an accepted response. All reads and writes of the
 * stored array go through synchronized methods on the single instance.
 */
package net.zalvovan.impl.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPOutputStream;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, reached through getInstance; the constructor is protected, so other code
 * cannot normally create a second instance that would share the same preference file without
 * sharing its monitor.
 */
public class LogManager {
	private static final String TAG = "LogManager";
	
	final static Object lock = new Object();
	/**
	 * Guards replacing the timer task so that two makeLogTimer calls cannot both cancel the same
	 * old task and leave two tasks installed.
	 */
	final static Object timer_lock = new Object();
	
	public static final String PREFS_NAME = "GAME_LOG_DATA";
	public static final String PREFS_KEY = "GAME_LOG_DATA_KEY";
	public static final String PREFS_FAIL_COUNT = "GAME_LOG_FAIL_COUNT";

	public static volatile int logTimeoutMilliseconds = 0;
	public static int MAX_LOG_TIMEOUT_MILLISECONDS = 2 * 60 * 1000;
	
	/**
	 * Set while a chunked resend is running so that the timer task skips its tick instead of
	 * posting the same stored entries twice; volatile because the worker thread clears it.
	 */
	volatile boolean isSendingFailLog = false;
	
	/**
	 * Daemon timer thread, so a pending schedule never keeps the process alive.
	 */
	private Timer timer = new Timer("ZalvovanSLog", true);
	
	private TimerTask task;

	protected LogManager() {}
	
	/**
	 * Prefers the current activity's application context and falls back to Configuration's context
	 * when no activity is set; the result may still be null, which every caller checks.
	 */
	final Context getContext() {
		SessionImpl session = SessionImpl.getInstance();
		Activity activity = session.getActivity();
		if (activity == null) return Configuration.getContext();
		else return activity.getApplicationContext();
	}
	
	/**
	 * Holder idiom: the instance is built on the first getInstance call, and the class loader
	 * makes that thread-safe without locking.
	 */
	static class LogManagerHolder {
		static final LogManager instance = new LogManager();

		private LogManagerHolder() {}
	}
	public static LogManager getInstance() {
		return LogManagerHolder.instance;
	}
	
	/**
	 * Cancels any earlier task before installing a new one, so each call restarts the retry cycle
	 * rather than adding a second one.
	 */
	public void makeLogTimer() {
		synchronized (timer_lock) {
			if (task != null) {
				task.cancel();
			}
			task = new TimerTask() {
				@Override
				public void run() {
					final Context context = LogManager.this.getContext();
					if (context == null) {
						Log.e(TAG, "It is the time to saved log. but context is null");
						return;
					}
					
					// Reloaded from preferences on each tick, so entries saved or removed since
					// the last tick are seen.
					final List savedFailLog = loadGameLogDataList(context);
					if (savedFailLog == null || savedFailLog.size() == 0) {
						Log.v(TAG, "It is the time to saved log. but saved fail log is null or empty");
						return;
					}
					Log.v(TAG, "saved Log : " + savedFailLog);
					
					if (isSendingFailLog) {
						Log.v(TAG, "It is the time to saved log. but doing send saved fail log");
						return;
					}
					
					final int size = savedFailLog.size();
					Log.v(TAG, "saved Log size : " + size);
					
					int max = Configuration.getMaxGameLogDataCount();
					if (1 > max) {
						Log.w(TAG, "maxGameLogDataCount is wrong value " + max);
						max = 50;
					}
					Log.v(TAG, "maxGameLogDataCount : " + max);
					// Example: with max 50, a stored size of 50 goes in one request, while 51 goes
					// the chunked path.
					if (size > max) {
						Log.v(TAG, "Send step by step");
						sendSavedFailLog(context, savedFailLog);
					}
					else {
						Log.v(TAG, "Send at once");
						// The true flag makes a successful send delete these entries from storage;
						// on failure they stay stored for the next tick.
						sendGameLogListToServer(context, savedFailLog, true);
					}
				}
			};
		}
		int interval = Configuration.getSendGameLogDataIntervalMin();
		Log.v(TAG, "getSendGameLogDataIntervalMin : " + interval);
		// Clamped to one minute; the value is in minutes, so 5 gives 300000 ms for both the first
		// delay and the period.
		if (1 > interval) {
			Log.w(TAG, "SendGameLogDataIntervalMin is less than 1. set 1");
			interval = 1;
		}
		Log.v(TAG, "Make a new timer. interval(minutes) : " + interval);
		try {
			timer.schedule(task, interval * 1000 * 60, interval * 1000 * 60);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
	}
	
	// 바로 서버로 보내는 Log를 쌓을 때 사용
	@SuppressWarnings("rawtypes")
	public void addGameLogData(Map gameLogData) {
		// Sends one record at once; the caller's map is mutated, because the common fields are
		// merged into it and overwrite any keys with the same name.
		final Context context = getContext(); 
		
		if (context == null) {
			Log.e(TAG, "addGameLogData. context is null");
			return;
		}
		
		if (gameLogData == null) {
			Log.e(TAG, "addGameLogData. gameLogData is null");
			return;
		}
		Log.v(TAG, "addGameLogData . gameLogData : " + gameLogData);
		gameLogData.putAll(getCommonLog());
		final List gameLogDataList = new ArrayList();
		gameLogDataList.add(gameLogData);
		// The false flag means that a failed send appends the record to storage, while a
		// successful one stores nothing.
		sendGameLogListToServer(context, gameLogDataList, false);
	}
	
	@SuppressWarnings("rawtypes")
	final synchronized List loadGameLogDataList(Context context) {
		List priorGameLogDataList = new ArrayList();
		if (context == null) {
			Log.e(TAG, "context is null");
			return priorGameLogDataList;
		}
		// Each call builds a new list from the stored string, so the objects returned are distinct
		// from those of any earlier call.
		final SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String priorLogStr = shp.getString(PREFS_KEY, null);
		if (priorLogStr != null) {
			JSONArray arr;
			try {
				arr = new JSONArray(priorLogStr);
				priorGameLogDataList.addAll(Utils.toList(arr));
			} catch (JSONException e) {}
		}
		return priorGameLogDataList;
	}
	
	@SuppressWarnings("rawtypes")
	private void saveGameLogDataList(Context context, List gameLogDataList) {
		if (context == null) {
			Log.e(TAG, "saveGameLogDataList. context is null");
			return;
		}
		final SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = shp.edit();
		
		// An empty list removes the key instead of storing "[]", so a later load takes the null
		// branch.
		if (gameLogDataList == null || gameLogDataList.size() == 0) {
			Log.v(TAG, "saveGameLogDataList. delete saved game log data");
			editor.remove(PREFS_KEY);
		}
		else {
			Log.v(TAG, "saveGameLogDataList. save gameLogDataList(" + gameLogDataList.size() + ")");
			editor.putString(PREFS_KEY, ((JSONArray) Utils.toJSON(gameLogDataList)).toString());
		}
		editor.commit();
	}
	
	@SuppressWarnings("rawtypes")
	final synchronized void removeGameLogDataList(Context context, List gameLogDataList) {
		if (context == null) {
			Log.e(TAG, "removeGameLogDataList. context is null");
			return;
		}
		if (gameLogDataList == null || gameLogDataList.size() == 0) {
			Log.e(TAG, "removeGameLogDataList. gameLogDataList is null or empty");
			return;
		}
		
		List priorGameLogDataList = loadGameLogDataList(context);
		if (priorGameLogDataList == null || priorGameLogDataList.size() == 0) {
			Log.w(TAG, "removeGameLogDataList. priorGameLogDataList is null or empty");
			return;
		}
		
		List removedObjectList = new ArrayList();
		for (Object dataListObj : gameLogDataList) {
			Object foundObj = null;
			for (Object priorObj : priorGameLogDataList) {
				if (priorObj.hashCode() == dataListObj.hashCode()) {
					Log.v(TAG, "removeGameLogDataList. found!! add removedObjectList");
					foundObj = priorObj;
					break;
				}
			}
			if (foundObj != null) {
				removedObjectList.add(foundObj);
			}
		}
		
		// Matches are collected first and removed afterwards, since removing inside the loop over
		// the stored list would break that iteration.
		Iterator iter = removedObjectList.iterator();
		while (iter.hasNext()) {
			Log.v(TAG, "removeGameLogDataList. remove removedObjectList : " + priorGameLogDataList.remove(iter.next()));
		}
		
		SharedPreferences shp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shp.edit();
		JSONArray arr = (JSONArray) Utils.toJSON(priorGameLogDataList);
		Log.v(TAG, "removeGameLogDataList. saved data : " + arr);
		edit.putString(PREFS_KEY, arr.toString());
		edit.commit();
	}
	
	/**
	 * The entries are appended after the stored ones, so older records keep their earlier
	 * positions in the array.
	 */
	final synchronized void addGameLogDataList(Context context, List gameLogDataList) {
		Log.v(TAG, "addGameLogDataList.");
		if (context == null) {
			Log.e(TAG, "addGameLogDataList. context is null");
			return;
		}
		
		if (gameLogDataList == null || gameLogDataList.size() == 0) {
			Log.v(TAG, "addGameLogDataList. gameLogDatas is null or empty");
			return;
		}
		
		List<HashMap> priorGameLogDataList = loadGameLogDataList(context);
		Log.v(TAG, "addGameLogDataList. priorGameLogDataList size : " + priorGameLogDataList.size());
		priorGameLogDataList.addAll(gameLogDataList);
		saveGameLogDataList(context, priorGameLogDataList);
	}
	
	@SuppressWarnings({ "unchecked" })
	public synchronized void saveGameLogData(Context context, Map gameLogData) {
		if (gameLogData == null || gameLogData.size() == 0) {
			Log.e(TAG, "saveGameLogData. gameLogData is null or empty");
			return;
		}
		
		gameLogData.putAll(getCommonLog());
		
		List priorGameLogDataList = loadGameLogDataList(context);
		Log.v(TAG, "priorGameLogDataList. priorGameLogDataList size : " + priorGameLogDataList.size());
		priorGameLogDataList.add(gameLogData);
		saveGameLogDataList(context, priorGameLogDataList);
	}

	/**
	 * Joins the codes of channels that have a non-empty ID, in Channel.values() order. For
	 * example, two such channels give "codeA,codeB". When no channel has an ID, the fixed value
	 * "100" is returned instead.
	 */
	public String getChannelTypeData() {
		final StringBuffer sb = new StringBuffer();
		final SessionImpl session = SessionImpl.getInstance();
		{
			boolean isDefaultChannelTypeData = true;
			Channel[] values = Channel.values();
			for (Channel channel : values) {
				if (TextUtils.isEmpty(session.getChannelID(channel))) continue;
				if (sb.length() > 0) sb.append(",");
				sb.append(channel.getChannelCode());
				isDefaultChannelTypeData = false;
			}
			if (isDefaultChannelTypeData) sb.append("100");
		}
		return sb.toString();
	}
	
	// 기본적으로 붙는 값들을 반환한다.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map getCommonLog() {
		final SessionImpl session = SessionImpl.getInstance();
		
		HashMap map = new HashMap();
		
		// Missing optional values such as region, device ID, client IP and platform ad ID are
		// written as empty strings, so every record carries the same key set.
		map.put("I_PID", session.getPlayerID());
		map.put("I_CountryCD", session.getCountryCode());
		map.put("I_LanguageCD", Locale.getDefault().toString());
		map.put("I_OS", "1");
		map.put("I_DeviceOSVersion", android.os.Build.VERSION.RELEASE);
		map.put("I_DeviceModel", Utils.getDeviceModelName());
		map.put("I_TimeZone", Utils.getTimeZoneOnLog());
		map.put("I_SDKVersion", Configuration.getSDKVersion());
		map.put("I_ChannelType", getChannelTypeData());
		// Overwritten below by the client IP or an empty string; the placeholder does not survive
		// into the returned map.
		map.put("I_ConnectIP", "0");
		map.put("I_TID", session.getTrackingID());
		
		final Context context = SessionImpl.getInstance().getApplicationContext();
		if (context == null) {
			Log.e(TAG, "context is null");
		}
		
		String region = session.getRegion();
		if (TextUtils.isEmpty(region)) {
			map.put("I_Region", new String());
		} else {
			map.put("I_Region", region);
		}
		
		String androidID = Utils.getAndroidID(context);
		if (TextUtils.isEmpty(androidID)) {
			Log.e(TAG, "ANDROID_ID is null or empty");
			map.put("I_UDID", new String());
		} else {
			map.put("I_UDID", androidID);
		}
		
		String cip = session.getClientIP();
		if (TextUtils.isEmpty(cip)) {
			map.put("I_ConnectIP", new String());
		} else {
			map.put("I_ConnectIP", cip);
		}

		// PlatformADID 에 값에 없는데, 로그에 기록하는 경우가 있다.
		// PlatformADID에 값이 없는 경우 공백으로 찍는다.
		final String platformADID = session.getPlatformADID();
		if (TextUtils.isEmpty(platformADID)) {
			map.put("I_PlatformADID", new String());
		} else {
			map.put("I_PlatformADID", platformADID);
		}
		
		map.put("I_GameVersion", Utils.getAppVersion(context));
		
		// Locale.US keeps the digits and separators fixed whatever the device locale is; the last
		// field is milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
		String format = sdf.format(Calendar.getInstance().getTime());
		map.put("I_Now", format);
		
		return map;
	}
	
	// 서버로 보내는 Log
	interface SendGameLogDataListener {
		void onSend(boolean isSuccess);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	final void sendGameLogListToServer(final Context context, final List gameLogDataList, final boolean isSendSavedLog) {
		final HashMap map = new HashMap();
		map.put("I_LogId", 0);
		map.put("I_LogDetailId", 0);
		map.put("I_PCSeq", 0);
		map.put("I_PID", SessionImpl.getInstance().getPlayerID());
		map.put("I_GameCode", "netmarbles");
		map.put("I_ConnectIP", "0");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
		String format = sdf.format(Calendar.getInstance().getTime());
		map.put("I_RequestTime", format);
		map.put("I_LogDes", gameLogDataList);
		sendGameLog(map, new SendGameLogDataListener() {
			@Override
			public void onSend(boolean isSuccess) {
				if (isSuccess) {
					if (isSendSavedLog) {
						Log.d(TAG, "Send saved game log success");
						removeGameLogDataList(context, gameLogDataList);
					} else {
						Log.d(TAG, "Send game log success");
					}
				} else {
					if (isSendSavedLog) {
						Log.d(TAG, "Send saved game log failed");
					} else {
						Log.d(TAG, "Send game log failed. add fail log");
						addGameLogDataList(context, gameLogDataList);
					}
				}
			}
		});
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	final void sendSavedFailLog(final Context context, final List gameLogDataList) {
		Log.v(TAG, "sendSavedFailLog. start");
		
		final SessionImpl session = SessionImpl.getInstance();
		String url = session.getUrl("logUrl");
		// Both early returns clear the flag so that the timer does not stay blocked.
		if (url == null) {
			Log.w(TAG, "sendSavedFailLog. logUrl is null");
			isSendingFailLog = false;
			return;
		}

		if (gameLogDataList == null || gameLogDataList.size() == 0) {
			Log.w(TAG, "sendSavedFailLog. gameLogDataList is null or empty");
			isSendingFailLog = false;
			return;
		}
		
		// One task object is reused for every chunk posted by the runnable below.
		final HttpAsyncTask hat = new HttpAsyncTask(url, "POST");
		hat.setThreadPool(session.getLogThreadPool());
		hat.addHeader("Content-Encoding", "gzip");
		hat.addHeader("Charset", "UTF-8");
		hat.addHeader("Content-type", "application/octet-stream");
		
		final int gameLogDataListSize = gameLogDataList.size();
		int max = Configuration.getMaxGameLogDataCount();
		if (1 > max) {
			Log.w(TAG, "maxGameLogDataCount is wrong value " + max);
			max = 50;
		}
		final int finalMaxGameLogDataCount = max;
		
		int iterateCount = gameLogDataListSize / finalMaxGameLogDataCount;
		if (iterateCount == 0) {
			Log.v(TAG, "iteraterCount is zero. set 1.");
			iterateCount = 1;
		}

		Log.v(TAG, "sendSavedFailLog. iteraterCount : " + iterateCount);
		final int finalIterateCount = iterateCount;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < finalIterateCount; i++) {
					Log.d(TAG, i + "'s sendSavedFailLog");
					int start = i * finalMaxGameLogDataCount;
					int end = finalMaxGameLogDataCount + start;
					if (end > gameLogDataListSize) {
						Log.v(TAG, "end is bigger than gameLogDataListSize. set end = gameLogDataListSize;");
						end = gameLogDataListSize;
					}
					
					Log.v(TAG, "subList. start : " + start + ", end : " + end);
					// Guards against an empty chunk, which would otherwise post a request with no
					// records.
					if (start == end) {
						Log.v(TAG, "subList. start and end is equals.");
						break;
					}
					// A view over the loaded list; removeGameLogDataList deletes from a separately
					// loaded copy and never changes this list, so the view stays valid for later
					// chunks.
					final List subList = gameLogDataList.subList(start, end);
					Log.v(TAG, "subList. size : " + subList.size());
					final int order = i; 
					final HashMap map = new HashMap();
					map.put("I_LogId", 0);
					map.put("I_LogDetailId", 0);
					map.put("I_PCSeq", 0);
					map.put("I_PID", SessionImpl.getInstance().getPlayerID());
					map.put("I_GameCode", "netmarbles");
					map.put("I_ConnectIP", "0");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
					String format = sdf.format(Calendar.getInstance().getTime());
					map.put("I_RequestTime", format);
					map.put("I_LogDes", subList);
					
					final JSONObject gameLogDatas = (JSONObject) Utils.toJSON(map);
					String body = "body=" + gameLogDatas.toString();
					ByteArrayEntity entity = new ByteArrayEntity(encodeToGZip(body));
					hat.executeCurrentThread(entity, new HttpAsyncTaskListener() {
						@Override
						public void onReceive(Result result, String responseBody) {
							Log.d(TAG, order + "'s sendSavedFailLog callback : " + result);
							// "OK" and any other non-empty reply remove the chunk, while "RETRY",
							// an empty body or a failed request keep it stored for a later
							// attempt.
							if (result.isSuccess() && !TextUtils.isEmpty(responseBody)) {
								if (responseBody.equals("\"OK\"")) {
									removeGameLogDataList(context, subList);
								} else if (responseBody.equals("\"RETRY\"")) {
									// Do nothing
								} else {
									Log.w(TAG, "Unexpected result : " + responseBody);
									removeGameLogDataList(context, subList);
								}
							}
						}
					});
				}
				Log.v(TAG, "sendSavedFailLog. end. set isSendingFailLog false");
				isSendingFailLog = false;
			}
		};
		
		ThreadPoolExecutor threadPoolExecutor = session.getThreadPool();
		// Without a shared pool, a plain thread runs the chunks instead.
		if (threadPoolExecutor != null) threadPoolExecutor.execute(runnable);
		else {
			Log.w(TAG, "sendSavedFailLog. threadPoolExecutor is null. make new thead");
			new Thread(runnable).start();
		}
		isSendingFailLog = true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void sendGameLog(Map gameLogData, final SendGameLogDataListener listener) {
		final SessionImpl session = SessionImpl.getInstance();
		
		String url = session.getUrl("logUrl");
		// With no URL the result is failure. It is delivered on the UI thread when an activity
		// exists, otherwise on the calling thread, and dropped when there is no listener.
		if (url == null) {
			if (listener == null) {
				Log.v(TAG, "sendGameLog. listener is null");
				return;
			}
			Activity activity = session.getActivity();
			if (activity == null) {
				Log.v(TAG, "sendGameLog. Activity is null");
				listener.onSend(false);
			}
			else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSend(false);
					}
				});
			}
			return;
		}
		
		final HttpAsyncTask hat = new HttpAsyncTask(url, "POST");
		hat.setThreadPool(session.getLogThreadPool());
		hat.addHeader("Content-Encoding", "gzip");
		hat.addHeader("Charset", "UTF-8");
		hat.addHeader("Content-type", "application/octet-stream");
		
		JSONObject json = (JSONObject) Utils.toJSON(gameLogData);
		
		String body = "body=" + json.toString();
		Log.v(TAG, new StringBuffer().append("Request sendGameLog\nbody : ").append(body).toString());
		ByteArrayEntity entity = new ByteArrayEntity(encodeToGZip(body));
		hat.execute(entity, new HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String responseBody) {
				if (result.isSuccess()) {
					if (TextUtils.isEmpty(responseBody)) {
						if (listener != null) listener.onSend(false);
					} else if (responseBody.equals("\"OK\"")) {
						if (listener != null) listener.onSend(true);
					} else if (responseBody.equals("\"RETRY\"")) {
						if (listener != null) listener.onSend(false);
					} else {
						Log.w(TAG, "Unexpected result : " + responseBody);
						if (listener != null) listener.onSend(true);
					}
				} else {
					if (listener != null) listener.onSend(false);
				}
			}
		});
	}
	
	/**
	 * Encodes the string as UTF-8 and compresses it. If an exception occurs, it is printed and the
	 * bytes written up to that point are returned, which may be an incomplete stream.
	 */
	final byte[] encodeToGZip(String source) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = null;
		try {
			gos = new GZIPOutputStream(bos);
			gos.write(source.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (gos != null)
				try {
					gos.close();
				} catch (IOException e) {
				}
		}
		// the gzip trailer is only written on close, so read the bytes afterwards
		return bos.toByteArray();
	}

}
