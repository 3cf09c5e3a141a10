package net.zalvovan.m.billing.raven.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item information handed to a store as the JSON of PurchaseData.toJSONString. Each inner class
 * reads what one store needs; a key is looked up at the top level first and then inside urlInfo,
 * which may carry a JSON object (the page URLs, landscape, method, currencyCode, flashback).
 */
public class ItemInfomation {
	private static final String KEY_URL_INFO = "urlInfo";

	private JSONObject json = new JSONObject();

	public ItemInfomation() {
	}

	public ItemInfomation(String info) throws JSONException {
		json = parse(info);
	}

	public String getApplicationId() {
		return json.optString("applicationId");
	}

	public String getProductId() {
		return json.optString("productId");
	}

	static JSONObject parse(String info) throws JSONException {
		if (info == null) {
			throw new JSONException("item information is null");
		}
		return new JSONObject(info);
	}

	/**
	 * Common reader of the inner classes.
	 */
	abstract class Info {
		final JSONObject item;
		private JSONObject urlInfo;

		Info(String info) throws JSONException {
			item = parse(info);
			Object url = item.opt(KEY_URL_INFO);
			if (url instanceof JSONObject) {
				urlInfo = (JSONObject) url;
			} else if (url instanceof String && ((String) url).trim().startsWith("{")) {
				urlInfo = new JSONObject((String) url);
			} else {
				urlInfo = new JSONObject();
			}
		}

		final String str(String key) {
			return item.has(key) ? item.optString(key) : urlInfo.optString(key);
		}

		final boolean bool(String key) {
			return item.has(key) ? item.optBoolean(key) : urlInfo.optBoolean(key);
		}

		/**
		 * The user number is the account sequence, or the user id when there is none.
		 */
		final String userNo() {
			String accountSeq = str("accountSeq");
			return accountSeq.length() > 0 ? accountSeq : str("userId");
		}

		public String getProductId() {
			return str("productId");
		}
	}

	public class KakaoMarket extends Info {
		public KakaoMarket(String info) throws JSONException { super(info); }
		public String getUserNo() { return userNo(); }
		public String getApplicationKey() { return str("applicationKey"); }
		public String getAccessToken() { return str("accessToken"); }
	}

	public class NMPay extends Info {
		public NMPay(String info) throws JSONException { super(info); }
		public String getLocale() { return str("CountryCD"); }
		public String getAccountSeq() { return str("accountSeq"); }
		public String getChannelSiteCode() { return str("PlatformCD"); }
		public String getChannelSiteId() { return str("PlatformID"); }
		public boolean isLandscape() { return bool("landscape"); }
		public boolean isFlashback() { return bool("flashback"); }
	}

	public class OTCall extends Info {
		public OTCall(String info) throws JSONException { super(info); }
		public String getBaseUrl() { return str("baseUrl"); }
		public String getSuccUrl() { return str("succUrl"); }
		public String getErrorUrl() { return str("errorUrl"); }
		public boolean isLandscape() { return bool("landscape"); }
		public String getUserNo() { return userNo(); }
		public String getMethod() { return str("method"); }
		public void setAmount(String amount) {
			try {
				item.put("amount", amount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		public String toJSONString() { return item.toString(); }
	}

	public class TMoney extends OTCall {
		public TMoney(String info) throws JSONException { super(info); }
	}

	public class True extends Info {
		public True(String info) throws JSONException { super(info); }
		public String getBaseUrl() { return str("baseUrl"); }
		public String getSuccUrl() { return str("succUrl"); }
		public String getErrorUrl() { return str("errorUrl"); }
		public String getNotifyUrl() { return str("notifyUrl"); }
		public boolean isLandscape() { return bool("landscape"); }
		public String getUserId() { return str("userId"); }
		public String getAmount() { return str("amount"); }
		public String getAccessToken() { return str("accessToken"); }
	}

	public class Cayenne extends Info {
		public Cayenne(String info) throws JSONException { super(info); }
		public String getBaseUrl() { return str("baseUrl"); }
		public String getSuccUrl() { return str("succUrl"); }
		public String getErrorUrl() { return str("errorUrl"); }
		public String getNotifyUrl() { return str("notifyUrl"); }
		public boolean isLandscape() { return bool("landscape"); }
		public String getAmount() { return str("amount"); }
		public String getAccessToken() { return str("accessToken"); }
	}

	public class FET extends Info {
		public FET(String info) throws JSONException { super(info); }
		public String getInitUrl() { return str("initUrl"); }
		public String getBaseUrl() { return str("baseUrl"); }
		public String getSuccUrl() { return str("succUrl"); }
		public String getErrorUrl() { return str("errorUrl"); }
		public boolean isLandscape() { return bool("landscape"); }
		public String getAccessToken() { return str("accessToken"); }
	}

	public class MOLWallet extends Info {
		public MOLWallet(String info) throws JSONException { super(info); }
		public String getAmount() { return str("amount"); }
		public String getAccessToken() { return str("accessToken"); }
		public String getCurrencyCode() { return str("currencyCode"); }
		public String getUserNo() { return userNo(); }
	}
}
