package net.zalvovan.m.billing.neptune.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps pending queries as one JSON array string under key TRANSACTIONS in the shared preferences
 * file; every mutation rewrites the whole array.
 */
public class DataManager {
	private static final String TAG = "DataManager";

	/**
	 * Created once from the first Context passed in and reused by every later call.
	 */
	private static SharedPreferences preference;

	public static final String SETTING_FILENAME = "NMPayQueryData";
	public static final String TRANSACTIONS = "query";

	public static void createPreference(Context c) {
		if (preference == null) {
			preference = c.getSharedPreferences(SETTING_FILENAME, 0);
		}
	}

	public static void saveTransaction(Context c, String appTid, long userTid,
			String Userid, String operator, int expires) {
		if (c == null)
			return;

		createPreference(c);

		String str = null;

		// getTransactions removes one matching entry per call, so looping until it returns null
		// drops every earlier entry with this appid before the new one is added.
		do { // Loop until getTransactions == null
			str = DataManager.getTransactions(c, appTid);
		} while (str != null);

		List list = loadTransactions(c);
		if (list == null) {
			list = new ArrayList();
		}

		try {
			JSONObject query = new JSONObject();
			long expireTime;
			// Minutes converted to milliseconds in long arithmetic; expires = 30 gives now +
			// 1,800,000 ms.
			expireTime = System.currentTimeMillis() + (long)expires * (long)(60000);
			query.put("appid", appTid);
			query.put("tid", userTid);
			query.put("pid", Userid);
			query.put("data", operator);
			query.put("expire", expireTime);
			list.add(query.toString());
			
			Log.d(TAG, "save query : " + query.toString());
			saveTransactions(c, list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes at most one stored entry per item in removeList, matched on appid without regard to
	 * case; an unparsable item is skipped.
	 */
	public static void removeTransactions(Context c, List removeList) {
		if (c == null)
			return;

		createPreference(c);

		List list = loadTransactions(c);
		if (list == null || list.size() == 0) {
			return;
		}

		Iterator itList = removeList.iterator();
		while (itList.hasNext()) {
			String item = (String) itList.next();

			try {
				JSONObject remove = new JSONObject(item);
				String tid = remove.getString("appid");

				Iterator itOp = list.iterator();
				while (itOp.hasNext()) {
					String str = (String) itOp.next();

					JSONObject op = new JSONObject(str);
					String _tid = op.getString("appid");

					if (tid.equalsIgnoreCase(_tid)) {
						// Breaking right after the remove keeps the iterator from being advanced
						// over a list modified outside it.
						list.remove(str);
						Log.d(TAG, "remove query : " + str);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		saveTransactions(c, list);
	}

	/**
	 * Returns the first entry whose appid matches without regard to case and deletes it from
	 * storage; null when there is none or storage is empty.
	 */
	public static String getTransactions(Context c, String appTid) {
		if (c == null)
			return null;

		createPreference(c);

		String str = null;
		List list = loadTransactions(c);
		if (list == null || list.size() == 0)
			return null;

		String ret = null;

		try {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				str = (String) it.next();

				JSONObject query = new JSONObject(str);
				String tid = query.getString("appid");

				if (appTid.equalsIgnoreCase(tid)) {
					// Reparsing normalises the stored string, so the result matches the JSON form
					// saveTransactions writes.
					ret = new JSONObject(str).toString();
					list.remove(str);
					Log.d(TAG, "get query : " + ret);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Written back even when nothing matched, which rewrites the array with its entries
		// re-serialised.
		saveTransactions(c, list);
		return ret;
	}

	/**
	 * True only for an unexpired entry with this appid; an expired match is deleted as a side
	 * effect and reported false.
	 */
	public static boolean isTransactions(Context c, String appTid) {
		if (c == null)
			return false;

		createPreference(c);

		String str = null;
		List list = loadTransactions(c);
		if (list == null || list.size() == 0)
			return false;

		boolean ret = false;

		JSONObject json;
		String tid;
		long expire = 0L;

		try {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				str = (String) it.next();
				json = new JSONObject(str);

				tid = json.getString("appid");
				// Read before the appid compare, so an entry lacking "expire" throws and the whole
				// check returns false.
				expire = json.getLong("expire");

				if (appTid.equalsIgnoreCase(tid)) {
					if (System.currentTimeMillis() > expire) {
						list = new ArrayList();
						list.add(json.toString());
						removeTransactions(c, list);
						ret = false;
					} else {
						ret = true;
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return ret;
	}

	/**
	 * Entries that are not valid JSON objects are silently dropped from the stored array.
	 */
	public static void saveTransactions(Context c, List transactionsList) {
		if (c == null || transactionsList == null)
			return;

		createPreference(c);

		String str = null;
		JSONArray jsonArr = new JSONArray();
		Iterator it = transactionsList.iterator();
		while (it.hasNext()) {
			str = (String) it.next();
			try {
				JSONObject json = new JSONObject(str);
				jsonArr.put(json);
			} catch (JSONException e) {
				continue;
			}
		}

		str = jsonArr.toString();
		Log.d(TAG, "save list : " + str);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(TRANSACTIONS, str);
		// commit writes synchronously, so a following load sees the new list.
		editor.commit();
	}

	/**
	 * Returns null both when nothing is stored and when the stored text is not a JSON array of
	 * objects; callers treat null as empty.
	 */
	public static List loadTransactions(Context c) {
		createPreference(c);

		String str = preference.getString(TRANSACTIONS, "");
		if (str.length() == 0) {
			return null;
		}

		List list = null;
		try {
			list = new ArrayList();
			JSONArray jsonArr = new JSONArray(str);
			int size = jsonArr.length();
			for (int i = 0; i < size; i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				list.add(json.toString());
			}
			Log.d(TAG, "load list : " + list);
		} catch (JSONException e) {
			return null;
		}

		return list;
	}

}
