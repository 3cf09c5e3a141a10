/*
 * Keeps a list of purchase records in the app's private SharedPreferences file, stored as one JSON
 * array string under the key "transactions". Each public method opens the preferences first, loads
 * the whole list, changes or searches it in memory, and (for changes) writes the whole array back
 * through saveTransactions. There is no storage per item, so every add or remove rewrites the full
 * array. Matching between records uses only getTransactionId.
 */
package net.zalvovan.m.billing.raven;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

	public final static String SETTING_FILENAME = "Preference";
	public final static String TRANSACTIONS = "transactions";
	
	/**
	 * Shared by all callers for the life of the process; set from the first context passed in, and
	 * later contexts do not replace it.
	 */
	private static SharedPreferences preference = null;
	
	/**
	 * Must run before any access to preference, which is why each method calls it first; the file
	 * is opened with MODE_PRIVATE.
	 */
	public static void createPreference(Context context) {
		if(preference == null) {
			preference = context.getSharedPreferences(SETTING_FILENAME, context.MODE_PRIVATE);
		}
	}
	
	// save single transaction item. (add)
	public static void saveTransaction (Context context, Purchase transaction) {
		// A purchase whose transaction id is already stored is appended again as a second entry;
		// find and have then match the earlier one first.
		if(context == null) return;
		
		createPreference(context);
		
		List<Purchase> transactions = loadTransactions(context);
		// loadTransactions returns null both when nothing is stored and when the stored JSON
		// cannot be parsed, so either case starts a fresh list that replaces what was stored.
		if(transactions == null) {
			transactions = new ArrayList<Purchase>();
		}
		
		transactions.add(transaction);
		
		saveTransactions(context, transactions);
	}

	/**
	 * For each given purchase, at most one stored entry with the same transaction id is removed;
	 * ids with no match are skipped.
	 */
	public static void removeTransactions(Context context, List<Purchase> purchases) {
		if(context == null) return;
		
		createPreference(context);
		
		List<Purchase> transactions = loadTransactions(context);
		// With nothing stored there is nothing to remove, so no write happens.
		if(transactions == null || transactions.size() == 0) return;

		for(Purchase purchase : purchases) {
			long tid = purchase.getTransactionId();
			
			for(Purchase item : transactions) {
				if(item.getTransactionId() == tid) {
					// The break straight after remove ends the loop before the for-each iterator
					// sees the shortened list.
					transactions.remove(item);
					break;
				}
			}
		}
		
		// Writes back even when no id matched, leaving the same content.
		saveTransactions(context, transactions);
	}
	
	public static void removeTransaction(Context context, Purchase transaction) {
		if(context == null) return;
		
		createPreference(context);
		
		List<Purchase> transactions = loadTransactions(context);
		if(transactions == null || transactions.size() == 0) return;

		long tid = transaction.getTransactionId();
		for(Purchase item : transactions) {
			if(item.getTransactionId() == tid) {
				transactions.remove(item);
				break;
			}
		}
		
		saveTransactions(context, transactions);
	}
	
	/**
	 * Linear scan returning the first entry whose id equals findId, or null when the context is
	 * null, nothing is stored or no id matches.
	 */
	public static Purchase findTransaction(Context context, long findId) {
		if(context == null) return null;
		
		createPreference(context);
		
		List<Purchase> transactions = loadTransactions(context);
		if(transactions == null || transactions.size() == 0) return null;
		
		for(Purchase item : transactions) {
			if(item.getTransactionId() == findId) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Same scan as findTransaction, reporting only whether a match exists.
	 */
	public static boolean haveTransaction(Context context, long findId) {
		if(context == null) return false;
		
		createPreference(context);
		
		List<Purchase> transactions = loadTransactions(context);
		if(transactions == null || transactions.size() == 0) return false;
		
		for(Purchase item : transactions) {
			if(item.getTransactionId() == findId) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Turns each purchase into JSON with PurchaseImpl.getJSONObject; an item that throws
	 * JSONException is left out, so the stored array can be shorter than the list. commit writes
	 * synchronously.
	 */
	public static void saveTransactions (Context context, List<Purchase> transactions) {
		if(context == null || transactions == null) return;
		
		createPreference(context);
		
		JSONArray jsonArray = new JSONArray();
		for(Purchase transaction : transactions) {
			try {
				JSONObject json = PurchaseImpl.getJSONObject(transaction);
				jsonArray.put(json);
			}catch(JSONException e) {
			}
		}
		
		String strJson = jsonArray.toString();
		
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(TRANSACTIONS, strJson);
		editor.commit();
	}

	/**
	 * Builds a new list of PurchaseImpl, one per stored JSON object; for example a stored
	 * two-object array yields a two-item list.
	 */
	public static List<Purchase> loadTransactions (Context context){
		createPreference(context);
		
		String strJson = preference.getString(TRANSACTIONS, "");
		// The default "" stands for "key never written", reported as null rather than an empty
		// list.
		if(strJson.length() == 0) return null;
		
		List<Purchase> res = null;
		try {
			res = new ArrayList<Purchase>();
			JSONArray json = new JSONArray(strJson);
			
			for(int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				PurchaseImpl item = new PurchaseImpl(obj);
				if(item != null)
					res.add(item);
			}

			return res;
		}catch(JSONException e) {
		}
		
		// Reached when any element fails to parse; the partly built list is discarded and null
		// returned.
		return null;
	}
}
