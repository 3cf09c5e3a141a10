/*
 * Bridges a Unity game to the static IAP billing facade and reports every result back to Unity as
 * JSON text. Each public method forwards its arguments to IAP, then, either right away or inside
 * the listener IAP calls later, builds a JSON object with the response code and message, adds any
 * payload, and sends it with UnityPlayer.UnitySendMessage to the given game object and callback
 * method. Exceptions are caught and printed, so a failure before a listener fires leaves Unity
 * with no reply. setSkuZone and startupSkuService send no reply at all.
 */
package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.neptune.helper.Base64;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeIAP extends Activity {

	private static final String TAG = "NativeIAP";
	
	/**
	 * Field names of the top-level reply object sent to Unity.
	 */
	private static final String RES_PURCHASE = "purchase";
	private static final String RES_PURCHASES = "purchases";
	private static final String RES_VER = "version";
	private static final String RES_MSG = "msg";
	private static final String RES_CODE = "code";
	private static final String RES_SKULIST = "skulist";
	
	/**
	 * Field names of each purchase entry in the getRemainTransactions reply.
	 */
	private static final String KEY_STORE_TYPE = "storeType";
	private static final String KEY_APPID = "applicationId";
	private static final String KEY_ITEMID = "itemId";
	private static final String KEY_PRODUCTID = "productId";
	private static final String KEY_TRANACTIONID = "transactionId";
	private static final String KEY_TRANACTIONID_ONMARKET = "marketTID";
	private static final String KEY_CURRENCY_CODE_ONMARKET = "currencyCodeOnMarket";
    private static final String KEY_AMOUNT_MICROS_ONMARKET = "amountMicrosOnMarket";
    private static final String KEY_IP_ADDR = "ipaddr";
    private static final String KEY_PURCHASEDATA = "purchaseData";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_RECEIPT = "receiptData";
    private static final String KEY_PROMO_FLAG = "promoFlag";
    
    private static final String KEY_SKU_SOURCE = "source";
	
	/**
	 * Replies at once, always with RESPONSE_OK, adding IAP.getVersion() under "version".
	 */
	public void getVersion(final String objectName, final String callback) {
		try {
			JSONObject json = null;
			json = new JSONObject();
			
			int respCode = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String respMsg = IAPResult.IAPResponse.RESPONSE_OK.getMessage();
			String version = IAP.getVersion();
			
			try {
				json.put(RES_CODE, respCode);
				json.put(RES_MSG, respMsg);
				json.put(RES_VER, version);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			IAP.logIAP(TAG, "Android sendmessage : " + json.toString());
			// Unity receives results only through this message; objectName and callback are passed
			// through unchanged from the caller.
			com.unity3d.player.UnityPlayer.UnitySendMessage(objectName, callback, json.toString());
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the zone to IAP; nothing is sent back to Unity.
	 */
	public void setSkuZone(String zone) {
		try {
			IAP.setSkuZone(zone);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The store type text is converted with StoreType.getType before forwarding; no reply is sent.
	 */
	public void startupSkuService(Activity activity, final String storeType, final String zone) {
		try {
			IAP.startupSkuService(activity, StoreType.getType(storeType), zone);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replies at once: RESPONSE_OK unless IAP.createIAP returns false, in which case
	 * INITIALIZE_FAIL's code and message are sent.
	 */
	public void createIAP(final String storeType, boolean isTest, final String objectName, final String callback) {
		try {
			JSONObject json = null;
			json = new JSONObject();

			int respCode = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String respMsg = IAPResult.IAPResponse.RESPONSE_OK.getMessage();
			
			if(!IAP.createIAP(StoreType.getType(storeType), isTest)) {
				respCode = IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
				respMsg = IAPResult.IAPResponse.INITIALIZE_FAIL.getMessage();
			}

			try {
				json.put(RES_CODE, respCode);
				json.put(RES_MSG, respMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			IAP.logIAP(TAG, "Android sendmessage : " + json.toString());
			com.unity3d.player.UnityPlayer.UnitySendMessage(objectName, callback, json.toString());
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply is built inside the listener and carries only the result's code and message.
	 */
	public void initialize(Activity activity, String gameCode, final String objectName, final String callback) {

		try {
			IAP.initialize(activity, gameCode, new OnInitializeListener() {
				@Override
				public void onInitialize(IAPResult result) {
					JSONObject json = null;
					json = new JSONObject();

					int respCode = result.getResponse();
					String respMsg = result.getMessage();

					try {
						json.put(RES_CODE, respCode);
						json.put(RES_MSG, respMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					IAP.logIAP(TAG, "Android sendmessage : " + json.toString());
					com.unity3d.player.UnityPlayer.UnitySendMessage(objectName, callback, json.toString());
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply holds code, message and a "purchases" array with one object per pending purchase.
	 */
	public void getRemainTransactions(Activity activity, final String objectName, final String callback) {
		
		try {
			IAP.getRemainTransactions(activity, new OnGetRemainTransactionsListener() {
				
				@Override
				public void onGetRemainTransactions(IAPResult result,
						List purchases) {
					
					JSONObject json = null;
					JSONArray retList = null;
		
					json = new JSONObject();
					retList = new JSONArray();
					int respCode = result.getResponse();
					String respMsg = result.getMessage();
					JSONObject jsonObj = null;
					
					// The array is filled only on success with a non-null list; otherwise it is
					// sent empty. An entry that throws while being built is dropped and the rest
					// are kept.
					if(result.isSuccess() && purchases != null) {
						for(int i = 0; i < purchases.size(); i++) {
							Purchase item = (Purchase) purchases.get(i);
							try {
								
								if(item != null) {
									jsonObj = new JSONObject();
									
									jsonObj.put(KEY_TRANACTIONID, item.getTransactionId());
									jsonObj.put(KEY_STORE_TYPE, item.getStoreType());
									jsonObj.put(KEY_APPID, item.getApplicationId());
									jsonObj.put(KEY_ITEMID, item.getProductId());
									jsonObj.put(KEY_PRODUCTID, item.getProductId());
									jsonObj.put(KEY_TRANACTIONID_ONMARKET, item.getTransactionIdOnMarket());
									jsonObj.put(KEY_CURRENCY_CODE_ONMARKET, item.getCurrencyCodeOnMarket());
									jsonObj.put(KEY_AMOUNT_MICROS_ONMARKET, item.getAmountMicrosOnMarket());
									jsonObj.put(KEY_IP_ADDR, item.getIpaddr());
									// The purchase data is Base64-encoded from its default-charset
									// bytes so it travels as plain text inside JSON; if
									// getPurchaseData returns null the call throws and that entry
									// is dropped.
									jsonObj.put(KEY_PURCHASEDATA, Base64.encode(item.getPurchaseData().getBytes()));
									jsonObj.put(KEY_SIGNATURE, item.getSignature());
									jsonObj.put(KEY_RECEIPT, item.getReceipt());
									jsonObj.put(KEY_PROMO_FLAG, item.getPromoFlag());
									
									retList.put(jsonObj);
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}

					try {
						json.put(RES_CODE, respCode);
						json.put(RES_MSG, respMsg);
						IAP.logIAP(TAG, "getRemainTransactions : " + retList.toString());
						// retList is never null here, so "purchases" is always present, even when
						// empty.
						json.putOpt(RES_PURCHASES, retList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG, "Android sendmessage : " + json.toString());
					com.unity3d.player.UnityPlayer.UnitySendMessage(objectName, callback, json.toString());
					
					
				}
			});
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On success the reply's "purchase" field holds the purchase JSON as a string, not a nested
	 * object, so the receiver has to parse that text again.
	 */
	public void purchase(Activity activity, String userId, long itemNo, final String objectName, final String callback) {
		try {
			IAP.purchase(activity, userId, itemNo, new OnPurchaseListener() {
				
				@Override
				public void onPurchase(IAPResult result, Purchase purchase) {
					
					JSONObject json = null;
					json = new JSONObject();

					int respCode = result.getResponse();
					String respMsg = result.getMessage();

	                    
					try {
						json.put(RES_CODE, respCode);
						json.put(RES_MSG, respMsg);
						
						// On failure, or with a null purchase, only code and message are sent.
						if (result.isSuccess() && purchase != null) {
							
							IAP.logIAP(TAG, "purchase : " + purchase.toJSONString());

							JSONObject jsonObj = PurchaseImpl.getJSONObject(purchase);
							json.put(RES_PURCHASE, jsonObj.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					IAP.logIAP(TAG, "Android sendmessage : " + json.toString());
					com.unity3d.player.UnityPlayer.UnitySendMessage(objectName, callback, json.toString());
					
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * purchases is JSON array text; each element is rebuilt into a PurchaseImpl before
	 * IAP.consumeItems is called.
	 */
	public void consumeItems(Activity activity, String purchases, final String objectName, final String callback) {
		try {
			
			OnConsumeItemsListener listener = new OnConsumeItemsListener() {
				
				@Override
				public void onConsumeItems(IAPResult result) {

					JSONObject json = null;
					json = new JSONObject();

					int respCode = result.getResponse();
					String respMsg = result.getMessage();

					try {
						json.put(RES_CODE, respCode);
						json.put(RES_MSG, respMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					IAP.logIAP(TAG, "Android sendmessage : " + json.toString());
					com.unity3d.player.UnityPlayer.UnitySendMessage(objectName, callback, json.toString());
				}
			};
			
			// A parse error here jumps to the outer catch before IAP.consumeItems runs, so the
			// listener never fires and Unity gets no reply.
			JSONArray temp = new JSONArray(purchases);
			List<Purchase> purchaseList = new ArrayList<Purchase>();
			
			for (int i = 0; i < temp.length(); i++) {
				purchaseList.add(new PurchaseImpl(temp.getJSONObject(i)));
			}
				
			IAP.consumeItems(activity, purchaseList, listener);
			
		} catch(Exception e) {
	    	e.printStackTrace();
		}
	}
	
	/**
	 * Builds a "skulist" array, one object per IAPSku, with upper-case field names and a
	 * REWARD_ITEM array from each reward's own JSON.
	 */
	public void skuList(Activity activity, String source, final String objectName, final String callback) {
		try {
			IAP.skuList(activity, source, new OnSkuListener() {
				
				@Override
				public void onSkuList(IAPResult result, List retSkuList) {
					JSONObject json = null;
					JSONArray retList = null;
		
					json = new JSONObject();
					retList = new JSONArray();
					int respCode = result.getResponse();
					String respMsg = result.getMessage();
					JSONObject jsonObj = null;
					
					// As with purchases, the list is filled only on success with a non-null list,
					// and a SKU that throws while being built is left out.
					if(result.isSuccess() && retSkuList != null) {
						for(int i = 0; i < retSkuList.size(); i++) {
							IAPSku item = (IAPSku) retSkuList.get(i);
							try {
								
								if(item != null) {
									jsonObj = new JSONObject();
									
									jsonObj.put("PRODUCT_NO", item.getItemId());
									jsonObj.put("STORE_PRODUCT_NO", item.getMarketId());
									jsonObj.put("AMOUNT", item.getAmount());
									jsonObj.put("CURRENCY_CD", item.getCurrencyCd());
									jsonObj.put("CURRENCY_SYMBOL", item.getCurrencySymbol());
									jsonObj.put("DISP_AMOUNT", item.getDispAmount());
									jsonObj.put("PRODUCT_NAME", item.getDispName());
									jsonObj.put("PRODUCT_NOTE", item.getDispNote());
									jsonObj.put("IMG_URL", item.getImgUrl());
									jsonObj.put("DISCOUNT_RATE", item.getDsntRate());
									
									JSONArray rewardItem = new JSONArray();
									List list = item.getRewards();
									// A null rewards list throws here, which drops that whole SKU
									// from the reply.
									for(Object obj : list) {
										IAPSku.Reward rewardObj = (IAPSku.Reward)obj;
										rewardItem.put(rewardObj.getJSONObject());
									}
									jsonObj.put("REWARD_ITEM", rewardItem);

									retList.put(jsonObj);
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}

					try {
						json.put(RES_CODE, respCode);
						json.put(RES_MSG, respMsg);
						IAP.logIAP(TAG, "skuList : " + retList.toString());
						// Always present, possibly as an empty array.
						json.putOpt(RES_SKULIST, retList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG, "Android sendmessage : " + json.toString());
					com.unity3d.player.UnityPlayer.UnitySendMessage(objectName, callback, json.toString());
					
					
				
					
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
}
