/*
 * Runs a purchase through the Kakao payment activity. The itemInfo purchase overload fills in the
 * application id from the item info when initialize set none, then starts a new KakaoMarketIAP
 * activity with the appid, transactionId and itemInfo extras. Its onCreate checks them, parses the
 * market-specific item info, obtains a cached Kakao instance and starts the payment screen;
 * onActivityResult turns the outcome into a PurchaseImpl, saves it through DataManager, reports it
 * through IAP.onPurchase and closes the activity. The other purchase overload is not supported.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kakao.api.Kakao;

import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

/**
 *  카카오마켓 인앱젼용 클래스.
 */
public class KakaoMarketIAP extends Activity implements IIAP {    
    private static final String TAG = "KakaoMarketIAP";
    
	// 카카오마켓 결제 Intent Request Code
	private static final int PAYMENT_REQUEST_CODE = 2001;
	// 카카오마켓 결제 성공 코드
	private static final int PAYMENT_RESULT_CODE_SUCC = 86;
	// 카카오마켓 결제 실패 코드
	private static final int PAYMENT_RESULT_CODE_FAIL = 87;
	// 카카오마켓 인증을 위한 클래스
	private static Kakao mKakao = null;
    
    /**
     * Set in initialize or purchase on the caller's instance, and from the extras in the started
     * activity.
     */
    private String applicationId;
	private long transactionId;
	private String itemInfo;
	/**
	 * productId and userNo are filled in purchase(String), and productId is read again in
	 * onActivityResult, so the same activity instance must receive the result.
	 */
	private String productId;
	private String userNo;  
    
    /** 
     * 카카오마켓 정보 신뢰성 여부 검사하는 함수.
     * 
     *  @param extra Bundle object
     *  @return boolean value. 
     */
    private boolean checkingIntentData(Bundle extra) {
		boolean bRet = false;
		
		// A missing transactionId extra reads as 0 from Bundle.getLong and fails like an explicit
		// 0; only the first failing check is logged.
		applicationId = extra.getString("appid");
		transactionId = extra.getLong("transactionId");
		itemInfo = extra.getString("itemInfo");
		
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
		}
		else if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
		}
		else if (itemInfo == null || itemInfo.length() == 0) {
			IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
		}
		else {
			bRet = true;
		}
		
		return bRet;
	}
    
    /** 
     * Activity가 시작될 때 최초로 호출되는 함수.
     * 
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "KakaoMarketIAP onCreate");
		super.onCreate(savedInstanceState);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Valid extras go straight into the payment flow with the itemInfo just copied into
			// the field.
			if (checkingIntentData(extra)) {
				purchase(itemInfo);
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
		}	
	}
    
	/**
	 * The instance is static, so the first successful construction is reused for every later call
	 * whatever clientId and client_secret are passed then. A constructor exception returns null
	 * and leaves the cache empty, so the next call tries again.
	 */
	private Kakao getKakao(Context context, String clientId, String client_secret) {
		if (mKakao != null) {
			return mKakao;
		} else {
			try {
				Log.i(TAG, "clientId : " + clientId);
				mKakao = new Kakao(context, clientId, client_secret);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return mKakao;
		}
	}
	
	/**
     * 실제 결제를 시작하는 함수.
     */
    private void purchase(String itemInfo) {
		Kakao kakao = null;
		ItemInfomation tempInfo = null;
		ItemInfomation.KakaoMarket itemInfomation = null;
		// Replaced below: dev when IAP.getDebuggable() is true, real otherwise.
		String payment_url = "dev";
		
		try {
			// KakaoMarket is an inner class, so an outer ItemInfomation instance is needed to
			// build it from the JSON.
			tempInfo = new ItemInfomation();
			itemInfomation = tempInfo.new KakaoMarket(itemInfo);
			
			productId = itemInfomation.getProductId();
			userNo = itemInfomation.getUserNo();
			
			if (IAP.getDebuggable()) {
				payment_url = "dev";
			} else {
				payment_url = "real";
			}
			
			// The application id serves as the client id and the application key from the item
			// info as the secret.
			kakao = getKakao(KakaoMarketIAP.this, applicationId, itemInfomation.getApplicationKey());
			if (kakao != null) {
				IAP.logIAP(TAG, "start payment : " + productId + "," + userNo + "," + payment_url);
				// The transaction id is sent as a string; the outcome comes back through
				// onActivityResult.
				kakao.startPaymentActivity(KakaoMarketIAP.this, applicationId, itemInfomation.getApplicationKey(), itemInfomation.getAccessToken(), itemInfomation.getProductId(), Long.toString(transactionId), itemInfomation.getUserNo(), payment_url);
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), null);
			}
			
		}  catch (JSONException e) {
			// JSONException must be caught before Exception: malformed item info reports
			// PARAMETER_INVALIDATE, while any other failure reports MARKET_ERROR.
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
		}catch (Exception e) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), null);
		}
	}
	
	/** 
     * startActivityForResult 함수를 하출한 Activity에서 돌아왔을 때 호출되는 함수.
     * 
     */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IAP.logIAP(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
		
		// Only request code 2001 is handled; any result code other than 86, including 87, is
		// reported as PURCHASE_CANCELD with a null purchase.
		if (requestCode == PAYMENT_REQUEST_CODE) {
			PurchaseImpl purchase = null;
			IAPResult result = null;
			
			if (resultCode == PAYMENT_RESULT_CODE_SUCC) {
				// The order token is stored twice, as signature data and as the last field, while
				// the raw itemInfo goes in the signature field.
				String paymentToken = data.getStringExtra("order_token");
				
				purchase = new PurchaseImpl(getStoreType().getType(),
						applicationId, // applicationId
						transactionId, // transactionId
						productId, // productId
						Long.toString(transactionId), // developerPayload
						itemInfo, // signature
						paymentToken, // signatureData
						paymentToken);
		        // Saved before IAP.onPurchase runs, so the record is in DataManager before the
		        // caller hears of it.
		        saveTransaction(purchase);
				result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			} else {
				result = new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD);
			}

			IAP.onPurchase(result, purchase);
			
			onBackPressed();
		}
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.KakaoMarket;
	}

	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {

		IAPResult result = null;
		
		// Null or empty ids report PARAMETER_INVALIDATE and leave the stored id unchanged; the
		// listener is always called.
		if (null == applicationId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else {
			if (applicationId.length() == 0) {
				result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			} else {
				this.applicationId = applicationId;

				result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			}
		}

		listener.onInitialize(result);
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		// Always RESPONSE_OK with whatever DataManager has saved and not yet consumed.
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		List<Purchase> purchases = DataManager.loadTransactions(context);
		
		listener.onGetRemainTransactions(result, purchases);
    }
	
	@Override
	public void purchase(Activity activity, long transactionId, String productId,
    		final OnPurchaseListener listener) {
		// Always answers NO_SUPPORTED_API; purchases here go through the itemInfo overload.
		IAPResult result = new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API);
		IAP.onPurchase(result, null);
	}
	
	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
		Intent intent = new Intent(activity, KakaoMarketIAP.class);
		ItemInfomation info = null;
		
		// ApplicationId가 null이거나 빈값일 때는 itemInfo에서 추출해서 사용한다.
		if (null == applicationId || applicationId.length() <= 0) {
			try {
				info = new ItemInfomation(itemInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				return;
			}
			
			applicationId = info.getApplicationId();
		}
		
		// The item info is passed on unparsed and transactionId is not checked here; the started
		// activity validates both in checkingIntentData.
		intent.putExtra("appid", applicationId);
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("itemInfo", itemInfo);
		activity.startActivity(intent);
	}

	/**
     * 인터넷 단절 또는 네트워크 오류등의 구매과정에서 어떤 오류가 발행 시 
     * 내부적으로 처리해야 할 트랜잭션 정보를 저장하기 위한 함수.
     */
	private void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}
	
	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {		
		// Removes the given records and always reports RESPONSE_OK.
		DataManager.removeTransactions(context, purchases);
		listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
	}


}
