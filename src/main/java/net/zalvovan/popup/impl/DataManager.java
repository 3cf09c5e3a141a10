/*
 * Persists small popup state in two stores. A SharedPreferences file maps a notice URL to the date
 * string saved with it, and files in the app's private files directory hold text such as HTML.
 * Before each write, saveTransaction prunes every preference entry whose value is not today's
 * yyyyMMdd date, so an entry survives a later save only while its stored value equals today. The
 * preference handle is cached statically on first use.
 */
package net.zalvovan.popup.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

class DataManager {
	public static final String SETTING_FILENAME = "MarblePop";
	public static final String KEY_DONOTSHOWTODAY = "DoNotShowToday";
	
	/**
	 * Created from the first Context that reaches createPreference and reused by every later call,
	 * whatever context they pass.
	 */
	private static SharedPreferences preference = null;
	
	private static void createPreference( Context context ) {
		if( null == preference ) {
			preference = context.getSharedPreferences(SETTING_FILENAME, 0);
		}
	}
	
	public static void saveTransaction(Context context, JSONObject value) {
		if( null == context ) {
			return;
		} else if( 0 >= value.length() ) {
			return;
		}
		
		createPreference(context);
		
		/** 지난 데이터 삭제 */
		removeNotUse();
		
		// The notice URL becomes the key and the date field becomes the value; on the next save,
		// removeNotUse drops the entry unless that value equals today's yyyyMMdd string.
		String gameId = value.optString("date");
		String url = value.optString("noticeUrl");
		
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(url, gameId);
		editor.commit();
	}
	
	public static String loadTransactions(Context context, String url) {
		if( TextUtils.isEmpty(url) ) {
			return "";
		} else {
			createPreference(context);
			// Returns an empty string when the URL was never saved or has been pruned.
			return preference.getString(url, "");
		}
	}
	
	/**
	 * Commits a separate removal for each entry whose value differs from today's date in the
	 * device locale, which includes entries with an empty value.
	 */
	private static void removeNotUse() {
		Iterator<String> iterator = preference.getAll().keySet().iterator();
		
		/** 오늘 날짜 yyyyMMdd 형식으로 만듬 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String todayString = sdf.format(new Date());
		
		while( iterator.hasNext() ) {
			String key = iterator.next();
			String data = preference.getString(key, "");
			
			if( false == data.equals(todayString) ) {
				System.out.println("Delete not use data");
				SharedPreferences.Editor editor = preference.edit();
				editor.remove(key);
				editor.commit();
			}
		}
	}
	
	/**
	 * 데이터를 파일에 저장한다.
	 * @param context
	 * @param fileName	파일명
	 * @param strData	파일에 담을 데이터
	 */
	public static void insertHtmlToDB(Context context, String fileName, String strData) {
		try {
			File file = new File(context.getFilesDir(), fileName);
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			// Overwrites any existing file of that name, encoding with the platform default
			// charset; any exception is only printed.
			fos.write(strData.getBytes());
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 파일에 저장된 HTML 데이터를 가져온다.
	 * @param context
	 * @param fileName 파일명
	 * @return 파일에 저장된 HTML 문자열
	 */
	public static String getFileData(Context context, String fileName) {
		String data = null;
		File appFile = new File(context.getFilesDir(), fileName);
		
		if (null != appFile && appFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(appFile);
				// Reads the whole file into one buffer sized from its length and decodes it with
				// the platform default charset; the method returns null when the file is absent or
				// reading throws.
				byte[] byteData = new byte[(int) appFile.length()];
				fis.read(byteData);
				fis.close();
				data = new String(byteData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return data;
	}
}
