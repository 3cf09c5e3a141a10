package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase held as plain fields; getJSONObject and the JSON constructor use the same keys, so a
 * saved purchase reads back with every field.
 */
public class PurchaseImpl implements Purchase {
	private static final String KEY_TRANACTIONID = "transactionId";
	private static final String KEY_STORE_TYPE = "storeType";
	private static final String KEY_APPID = "applicationId";
	private static final String KEY_ITEMID = "itemId";
	private static final String KEY_PRODUCTID = "productId";
	private static final String KEY_TRANACTIONID_ONMARKET = "marketTID";
	private static final String KEY_CURRENCY_CODE_ONMARKET = "currencyCodeOnMarket";
	private static final String KEY_AMOUNT_MICROS_ONMARKET = "amountMicrosOnMarket";
	private static final String KEY_IP_ADDR = "ipaddr";
	private static final String KEY_PURCHASEDATA = "purchaseData";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_RECEIPT = "receiptData";
	private static final String KEY_PROMO_FLAG = "promoFlag";

	private String storeType = "";
	private String applicationId = "";
	private long transactionId;
	private String productId = "";
	private String transactionIdOnMarket = "";
	private String currencyCodeOnMarket = "";
	private long amountMicrosOnMarket;
	private String ipaddr = "";
	private String purchaseData = "";
	private String signature = "";
	private String receipt = "";
	private int promoFlag;

	public PurchaseImpl() {
	}

	public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket) {
		this.storeType = storeType;
		this.applicationId = applicationId;
		this.transactionId = transactionId;
		this.productId = productId;
		this.transactionIdOnMarket = transactionIdOnMarket;
	}

	/**
	 * The stores that pass a receipt use this form, so the last argument is kept as the receipt too.
	 */
	public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket,
			String purchaseData, String signature) {
		this(storeType, applicationId, transactionId, productId, transactionIdOnMarket, purchaseData, signature, signature);
	}

	public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket,
			String purchaseData, String signature, String receipt) {
		this(storeType, applicationId, transactionId, productId, transactionIdOnMarket);
		this.purchaseData = purchaseData;
		this.signature = signature;
		this.receipt = receipt;
	}

	/**
	 * Missing keys keep their defaults; the product id is read from itemId when productId is absent.
	 */
	public PurchaseImpl(JSONObject json) throws JSONException {
		Object tid = json.opt(KEY_TRANACTIONID);
		try {
			transactionId = (tid instanceof String) ? Long.parseLong((String) tid) : json.optLong(KEY_TRANACTIONID);
		} catch (NumberFormatException e) {
			throw new JSONException("transactionId is not a number : " + tid);
		}
		storeType = json.optString(KEY_STORE_TYPE);
		applicationId = json.optString(KEY_APPID);
		productId = json.optString(KEY_PRODUCTID, json.optString(KEY_ITEMID));
		transactionIdOnMarket = json.optString(KEY_TRANACTIONID_ONMARKET);
		currencyCodeOnMarket = json.optString(KEY_CURRENCY_CODE_ONMARKET);
		amountMicrosOnMarket = json.optLong(KEY_AMOUNT_MICROS_ONMARKET);
		ipaddr = json.optString(KEY_IP_ADDR);
		purchaseData = json.optString(KEY_PURCHASEDATA);
		signature = json.optString(KEY_SIGNATURE);
		receipt = json.optString(KEY_RECEIPT);
		promoFlag = json.optInt(KEY_PROMO_FLAG);
	}

	public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_TRANACTIONID, purchase.getTransactionId());
		json.put(KEY_STORE_TYPE, purchase.getStoreType());
		json.put(KEY_APPID, purchase.getApplicationId());
		json.put(KEY_PRODUCTID, purchase.getProductId());
		json.put(KEY_TRANACTIONID_ONMARKET, purchase.getTransactionIdOnMarket());
		json.put(KEY_CURRENCY_CODE_ONMARKET, purchase.getCurrencyCodeOnMarket());
		json.put(KEY_AMOUNT_MICROS_ONMARKET, purchase.getAmountMicrosOnMarket());
		json.put(KEY_IP_ADDR, purchase.getIpaddr());
		json.put(KEY_PURCHASEDATA, purchase.getPurchaseData());
		json.put(KEY_SIGNATURE, purchase.getSignature());
		json.put(KEY_RECEIPT, purchase.getReceipt());
		json.put(KEY_PROMO_FLAG, purchase.getPromoFlag());
		return json;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public String getStoreType() {
		return storeType;
	}

	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public long getTransactionId() {
		return transactionId;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public String getTransactionIdOnMarket() {
		return transactionIdOnMarket;
	}

	@Override
	public String getCurrencyCodeOnMarket() {
		return currencyCodeOnMarket;
	}

	@Override
	public long getAmountMicrosOnMarket() {
		return amountMicrosOnMarket;
	}

	@Override
	public String getIpaddr() {
		return ipaddr;
	}

	@Override
	public String getPurchaseData() {
		return purchaseData;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public String getReceipt() {
		return receipt;
	}

	@Override
	public int getPromoFlag() {
		return promoFlag;
	}

	@Override
	public String toJSONString() {
		try {
			return getJSONObject(this).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
