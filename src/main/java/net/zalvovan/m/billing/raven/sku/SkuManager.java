package net.zalvovan.m.billing.raven.sku;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnSkuVerCallback;
import net.zalvovan.m.billing.raven.network.request.SkuVerRequest;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the SKU catalogue from the SKU server named by the sku zone (its base URL) and keeps
 * it per query; a cached catalogue is reused while the server's LASTUPDATE is unchanged.
 * Results reach the listener on the network thread.
 */
public class SkuManager {
	private static final String TAG = "SkuManager";
	private static final String CACHE_FILENAME = "SkuCache";
	private static final String URL_VERSION = "/sku/version";
	private static final String URL_LIST = "/sku/list";
	private static final String KEY_RESULTCODE = "RESULTCODE";
	private static final String KEY_LASTUPDATE = "LASTUPDATE";
	private static final String KEY_SKULIST = "SKULIST";

	private Context context;
	private ThreadPoolExecutor network = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private String zone;
	private String storeType;

	public SkuManager(Context context) {
		this.context = context;
	}

	/**
	 * Prefetches the store's catalogue for this application into the cache.
	 */
	@Deprecated
	public void serviceSkuList(Activity activity, String storeType, String zone) {
		this.zone = zone;
		this.storeType = storeType;
		querySkuList(false, "", null);
	}

	/**
	 * source is either SkuData JSON or a comma separated list of product ids, which picks those
	 * products out of this application's catalogue. refresh skips the version check.
	 */
	public void querySkuList(boolean refresh, String source, final OnSkuListener listener) {
		final Map<String, String> params = new TreeMap<String, String>();
		List<String> ids = null;
		try {
			if (source != null && source.trim().startsWith("{")) {
				JSONObject json = new JSONObject(source);
				for (Iterator it = json.keys(); it.hasNext(); ) {
					String key = (String) it.next();
					params.put(key, json.getString(key));
				}
			} else {
				params.put("gameCode", context.getPackageName());
				if (storeType != null && storeType.length() > 0) {
					params.put("storeCd", storeType);
				}
				if (source != null && source.trim().length() > 0) {
					ids = new ArrayList<String>();
					for (String id : Arrays.asList(source.split(","))) {
						ids.add(id.trim());
					}
				}
			}
		} catch (JSONException e) {
			answer(listener, new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null, null);
			return;
		}

		final String base = IAP.getSkuZone() != null ? IAP.getSkuZone() : zone;
		if (base == null || !base.startsWith("http")) {
			answer(listener, new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(), "sku zone is not set"), null, null);
			return;
		}

		final String cacheKey = base + params.toString();
		final List<String> productIds = ids;
		if (refresh) {
			fetchList(base, params, cacheKey, productIds, listener);
			return;
		}

		SkuVerRequest request = new SkuVerRequest(base + URL_VERSION, new OnSkuVerCallback() {
			@Override
			public void onVersion(int resCode, String version) {
				JSONObject cached = loadCache(cacheKey);
				IAP.logIAP(TAG, "sku version " + resCode + " : " + version);
				if (resCode == 0 && (cached == null || !version.equals(cached.optString(KEY_LASTUPDATE)))) {
					fetchList(base, params, cacheKey, productIds, listener);
				} else if (cached != null) {
					answer(listener, new IAPResult(IAPResponse.RESPONSE_OK), cached, productIds);
				} else {
					answer(listener, new IAPResult(IAPResponse.MARKET_ERROR), null, null);
				}
			}
		});
		request.setParameters(params.get("gameCode"));
		request.send(network);
	}

	private void fetchList(String base, Map<String, String> params, final String cacheKey, final List<String> productIds,
			final OnSkuListener listener) {
		NetworkThread thread = new NetworkThread(new NetworkEnvironment(base + URL_LIST, "POST"), network, new NetworkCallback() {
			@Override
			public void onReceive(int resultCode, String message) {
				if (resultCode != 0) {
					answer(listener, new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), message), null, null);
					return;
				}
				try {
					JSONObject json = new JSONObject(message);
					if (!"0".equals(json.optString(KEY_RESULTCODE))) {
						answer(listener, new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "sku list result " + json.optString(KEY_RESULTCODE)), null, null);
						return;
					}
					JSONObject catalogue = new JSONObject();
					catalogue.put(KEY_LASTUPDATE, json.optString(KEY_LASTUPDATE));
					catalogue.put(KEY_SKULIST, json.optJSONArray(KEY_SKULIST) != null ? json.optJSONArray(KEY_SKULIST) : new JSONArray());
					saveCache(cacheKey, catalogue);
					answer(listener, new IAPResult(IAPResponse.RESPONSE_OK), catalogue, productIds);
				} catch (JSONException e) {
					answer(listener, new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), e.getMessage()), null, null);
				}
			}
		});
		thread.start(params);
	}

	/**
	 * Without product ids every product is listed; with them, those whose product or store
	 * product number is among them.
	 */
	private void answer(OnSkuListener listener, IAPResult result, JSONObject catalogue, List<String> productIds) {
		List<IAPSku> list = new ArrayList<IAPSku>();
		JSONArray skus = catalogue == null ? null : catalogue.optJSONArray(KEY_SKULIST);
		for (int i = 0; skus != null && i < skus.length(); i++) {
			JSONObject item = skus.optJSONObject(i);
			if (item == null) {
				continue;
			}
			IAPSku sku = new IAPSku(item);
			if (productIds == null || productIds.contains(sku.getItemId()) || productIds.contains(sku.getMarketId())) {
				list.add(sku);
			}
		}

		if (listener != null) {
			listener.onSkuList(result, list);
		}
	}

	private JSONObject loadCache(String key) {
		String value = context.getSharedPreferences(CACHE_FILENAME, Context.MODE_PRIVATE).getString(key, null);
		try {
			return value == null ? null : new JSONObject(value);
		} catch (JSONException e) {
			return null;
		}
	}

	private void saveCache(String key, JSONObject catalogue) {
		SharedPreferences.Editor editor = context.getSharedPreferences(CACHE_FILENAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, catalogue.toString());
		editor.commit();
	}
}
