/*
 * Runs a web-based payment page inside an Android Activity, and also serves as the IIAP entry
 * point that launches that Activity. The public purchase call checks its arguments and starts a
 * new TMoneyIAP with the app id, transaction id and item JSON as Intent extras. onCreate checks
 * those extras again, builds a WebView through WvHelper with a JavaScript bridge, and loads the
 * payment page with GET parameters. WvHelper callbacks arrive in HelperListener, which turns the
 * outcome into an IAPResult and saves a successful Purchase through DataManager. Purchase outcomes
 * go to the static IAP.onPurchase, not to the OnPurchaseListener arguments.
 */
package net.zalvovan.m.billing.raven.impl.th;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.neptune.helper.WvHelper;
import net.zalvovan.m.billing.neptune.helper.WvHelperListener;
import net.zalvovan.m.billing.neptune.helper.WvHelperListener.WvHelperResponse;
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
import org.json.JSONObject;

public class TMoneyIAP extends Activity  implements IIAP {
	private static final String TAG = "TMoneyIAP";

	private PaymentBridge mBridge;				//Bridge Class(JavaScript Interface)
	private HelperListener mHelperListener;
	
	/**
	 * These fields are filled in the launched Activity by checkingIntentData and purchase(long,
	 * String). HelperListener reads them later to confirm that a completed payment belongs to this
	 * order.
	 */
	WvHelper mHelper;
	String productId;
	String itemInfo;
	long 	transactionId;
	String applicationId;
	
	private boolean mLandscape;									//페이지의 방향
	
	private String mBaseUrl;									//결제 시작 경로

	private String mSuccUrl;									//성공시 이동할 경로
	private String mErrorUrl;									//오류시 이동할 경로
	private String mNotifyUrl;
	
	private OrientationEventListener orientationEventListener;
	
	/**
	 * onCreate후 인텐트를 확인한다.
	 * Applicaion Id, TransactionId, Item Info를 확인한다.
	 */
	private boolean checkingIntentData(Bundle bundle) {
		// Copies the three extras into fields and returns true only when all of them are present.
		// A missing transactionId reads as 0 from getLong, so it counts as empty. Only the first
		// failing field is logged.
		boolean result = false;
		
		applicationId	= bundle.getString("appid");
		transactionId	= bundle.getLong("transactionId");
		itemInfo 		= bundle.getString("itemInfo");
		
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
			result 	= true;
		}
		
		return result;
	}
	
	/**
	 * prepareActivty must run before purchase, because purchase uses mHelper. Missing or invalid
	 * extras report PARAMETER_INVALIDATE and then close the Activity through onBackPressed.
	 */
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "TMoney onCreate");
		
		super.onCreate(savedInstanceState);
		prepareActivty();
		
		Bundle extra = getIntent().getExtras();
		if (null != extra) {			
			if (true == checkingIntentData(extra)) {
				purchase(transactionId, itemInfo);
			}
			else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				this.onBackPressed();
			}
		}
		else {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			this.onBackPressed();
		}
	}
 	
	
	/**
	 * Creates the helper, bridge and listener. The WebView is not added to the layout here;
	 * HelperListener.onInitialize attaches it later.
	 */
	private void prepareActivty() {
		mHelper 			= new WvHelper(this);
		mBridge				= new PaymentBridge(this, this);
		mHelperListener		= new HelperListener(this);
		
		// initialize webView
		mHelper.init(this, mHelperListener, false);
		// Page scripts reach PaymentBridge through the JavaScript name RAVEN, for example
		// RAVEN.closePaymentBrowser(code, msg).
		mHelper.enableJavascriptInterface(mBridge, "RAVEN");

		LinearLayout baseLayout = new LinearLayout(this);
		baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
		setContentView(baseLayout);
	}
	
	private void setPortraitView() {		
		orientationEventListener = new OrientationEventListener(this) {
			
			@Override
			public void onOrientationChanged(int orientation) {				
			}
		};		
		orientationEventListener.enable();
	}
	
	/**
	 * Starts from the default URLs built by TMoneyPayUri.getUri, then replaces each one with the
	 * item's own value when that value is non-empty. For example, an empty succUrl keeps the
	 * default Success path.
	 */
	private void setOptionalConfiguration(String baseUrl, String succUrl, String errorUrl, String notifyUrl, boolean landscape) {

		mBaseUrl 	= TMoneyPayUri.getUri(TMoneyPayUri.PAY_SELECT.getName());
		mSuccUrl 	= TMoneyPayUri.getUri(TMoneyPayUri.PAY_SUCCESS.getName());
		mErrorUrl	= TMoneyPayUri.getUri(TMoneyPayUri.PAY_ERROR.getName());
		
		IAP.logIAP(TAG, "mLandscape = " + mLandscape);
		mLandscape 	= landscape;
		if (mLandscape) {
			// The orientation is requested only on API 9 and above, where the SENSOR_ orientation
			// constants exist.
			if(Build.VERSION.SDK_INT >= 9) { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
			     }
		}
		else {
			if(Build.VERSION.SDK_INT >= 9) { 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
			      }
		}
		
		if (baseUrl != null && baseUrl.length() > 0) mBaseUrl = baseUrl;
		if (succUrl != null && succUrl.length() > 0) mSuccUrl = succUrl;
		if (errorUrl != null && errorUrl.length() > 0) mErrorUrl = errorUrl;
		if (notifyUrl != null && notifyUrl.length() > 0) mNotifyUrl = notifyUrl;
		
		// This call must follow the overrides above so that WvHelper receives the final error and
		// success URLs.
		mHelper.setUrl(null, mErrorUrl, mSuccUrl);
	}

	/**
	 * Parses itemInfo into ItemInfomation.TMoney, applies its URL and orientation settings, then
	 * opens mBaseUrl with five GET parameters. Malformed JSON reports PARAMETER_INVALIDATE, and an
	 * empty product id reports EXCEPTION_OCCURE. The configuration runs before the product id
	 * check, so the URLs and orientation are set either way.
	 */
	private void purchase(long transactionId, String itemInfo) 
	{
		setPortraitView();

		ItemInfomation.TMoney item = null;
		try {
			item = new ItemInfomation().new TMoney(itemInfo);
		} catch (JSONException e) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return ;
		}
		
		productId = item.getProductId();
		
		setOptionalConfiguration(item.getBaseUrl(), item.getSuccUrl(), item.getErrorUrl(), null, item.isLandscape());
		if (productId == null || productId.length() <= 0) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
			this.onBackPressed();
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		
		IAP.logIAP(TAG, "GO CP_ORDER_NO : " + transactionId);
		IAP.logIAP(TAG, "GO USER_NO : " + item.getUserNo());
		IAP.logIAP(TAG, "GO CP_CD : " + applicationId);
		IAP.logIAP(TAG, "GO PG_PAY_METHOD_CD : " + item.getMethod());
		IAP.logIAP(TAG, "GO ITEM_NO : " + item.getProductId());
		
		// transactionId is sent as decimal text, so 1024 becomes "1024". CP_CD carries the appid
		// extra that checkingIntentData read.
		params.put("CP_ORDER_NO", Long.toString(transactionId));
		params.put("USER_NO", item.getUserNo());
		params.put("CP_CD", applicationId);
		params.put("PG_PAY_METHOD_CD", item.getMethod());
		params.put("ITEM_NO", item.getProductId());

		mHelper.purchaseWithGetData(mBaseUrl, params);
	}
	
	/**
	 * Re-requests the orientation chosen by mLandscape on every resume, before super.onResume.
	 */
	protected void onResume() {
        if(mLandscape) {
        	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        		if(Build.VERSION.SDK_INT >= 9) { 
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
        		}
        	}
        }
        else {
        	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        		if(Build.VERSION.SDK_INT >= 9) { 
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
        		}
        	}
        }
        
        super.onResume();
    }
	
	/**
	 * orientationEventListener stays null unless purchase(long, String) reached setPortraitView,
	 * which is why the null check is needed.
	 */
	protected void onDestroy() {
		if (orientationEventListener != null) {
			orientationEventListener.disable();
		}
		super.onDestroy();
	}
	
	protected void finalize() throws Throwable
    {
		IAP.logIAP(TAG, "TMoneyIAP finalize");
		super.finalize();
    }
    
	/**
	 * Back counts as a user cancel: PURCHASE_CANCELD is reported before the Activity closes, and
	 * returning true consumes the event. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean result = false;
		
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
			IAP.logIAP(TAG, "Back Key Event");
			
        	//Back 버튼을 누르면 결제취소로 의미함
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
            this.onBackPressed();
            result = true;
        }
        else {
        	result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
	
	/**
	 * Stores the purchase so that getRemainTransactions returns it until consumeItems removes it.
	 */
	final void saveTransaction(Purchase purchase){
	    DataManager.saveTransaction(getApplicationContext(), purchase);
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.TMoney;
	}

	/**
	 * Only checks that applicationId is non-empty and stores it; no other setup happens. The
	 * listener is called synchronously on every path.
	 */
	@Override
	public void initialize(Context context, String applicationId,
			OnInitializeListener listener) {
		IAPResult result = null;
		
		if (applicationId == null){
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		else if (applicationId.length() == 0){
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		else{
			this.applicationId = applicationId;
			result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		}

		listener.onInitialize(result);
		
	}

	/**
	 * Always returns RESPONSE_OK, together with whatever DataManager currently holds for this
	 * context.
	 */
	@Override
	public void getRemainTransactions(Context context,
			OnGetRemainTransactionsListener listener) {
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		listener.onGetRemainTransactions(result, DataManager.loadTransactions(context));
	}

	/**
	 * The product-id variant is not supported: it reports NO_SUPPORTED_API through IAP.onPurchase
	 * and never calls the listener.
	 */
	@Override
	public void purchase(Activity activity, long transactionId,
			String ProductId, OnPurchaseListener listener) {
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
	}
	
	/**
	 * Runs on the caller's instance and starts a separate TMoneyIAP Activity; the result arrives
	 * later through IAP.onPurchase. The application id comes from the item JSON, not from
	 * initialize.
	 */
	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId,
			OnPurchaseListener listener) {

		
		IAPResult result = null;
		
		try {
			// Unparseable itemInfo returns here with PARAMETER_INVALIDATE, before the checks below
			// run.
			applicationId = new ItemInfomation(itemInfo).getApplicationId();
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return ;
		}
		
		if (0 == transactionId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE); 
		}
		else if (applicationId == null || applicationId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		else if (itemInfo == null || itemInfo.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if (null != result) {
			IAP.onPurchase(result, null);
		}
		else {
			// These extra keys must match the ones read in checkingIntentData.
			Intent intent = new Intent(activity, TMoneyIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("itemInfo", itemInfo);
			activity.startActivity(intent);
		}
	}
	
	
	/**
	 * Removes the given transactions from DataManager storage and always reports RESPONSE_OK.
	 */
	@Override
	public void consumeItems(Context context, List transactions,
			OnConsumeItemsListener listener) {
		DataManager.removeTransactions(context, transactions);
		
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		listener.onConsumeItems(result);

	}

	/**
	 * Receives the outcomes WvHelper reports for the page. It keeps the Activity so it can reach
	 * mHelper and the order fields.
	 */
	static class HelperListener  implements WvHelperListener {
		final TMoneyIAP iap;

		HelperListener(TMoneyIAP iap) {
			this.iap 	= iap;
		}
		
		@Override
		public void onInitialize(WvHelperResponse msg, String url) {
			IAP.logIAP(TAG, "Payment init " + msg.getResponse() + "|" + msg.getMessage());
			// The WebView is attached on top of the empty base layout only after WvHelper reports
			// initialization.
			iap.addContentView(iap.mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		@Override
		public void onPaymentError(WvHelperResponse msg, String url) {
			IAP.logIAP(TAG, "Payment Error " + msg.getResponse() + "|" + msg.getMessage());
			iap.mHelper.dispose();
			IAPResult iapResult;
			
			if (msg == WvHelperResponse.PAYMENT_CANCEL) {
				iapResult = new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD);
			}
			else {
				iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
			}
			
			IAP.onPurchase(iapResult, null);
			iap.onBackPressed();
		}

		@Override
		public void onPaymentComplete(WvHelperResponse msg, String url) {
			IAP.logIAP(TAG, "Payment Complete " + msg.getResponse() + "|" + msg.getMessage());

			iap.mHelper.dispose();

			String encoding = "";
			String decoding = "";
			int index 		= url.indexOf('=');
			encoding 		= url.substring(index + 1, url.length());

			IAP.logIAP(TAG, "Payment encoding : " + encoding);

			try {
				decoding = URLDecoder.decode(encoding, "utf-8");
			} catch (Exception e) {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
				iap.onBackPressed();
				return;
			}

			try {
				JSONObject jsonObj 	= new JSONObject(decoding);

				// The returned transactionId and productId must match this order, with the product
				// id compared case-insensitively; otherwise the result is MARKET_ERROR. A missing
				// transactionId becomes "", parseLong throws, and the catch reports
				// EXCEPTION_OCCURE.
				long transactionId  				= Long.parseLong(jsonObj.optString("transactionId"));
				String productId    				= jsonObj.optString("productId");

	            if (iap.transactionId != transactionId || !iap.productId.equalsIgnoreCase(productId)) {
	                IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), null);
	                iap.onBackPressed();
	                return;
	            }

				// Rebuilds the item from the original itemInfo and adds the amount from the
				// result, so the stored receipt carries it.
				ItemInfomation.TMoney item = new ItemInfomation().new TMoney(iap.itemInfo);
				item.setAmount(jsonObj.optString("amount"));

				Purchase purchase = new PurchaseImpl(iap.getStoreType().getType()
						, iap.applicationId
						, iap.transactionId
						, iap.productId
						, jsonObj.optString("transactionIdOnMarket")
						, item.toJSONString()
						, "");

				IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);

				// The purchase is saved before the callback runs, so it is already in DataManager
				// when IAP.onPurchase receives it.
				iap.saveTransaction(purchase);

				IAP.onPurchase(result, purchase);
				iap.onBackPressed();
			} catch (Exception e) {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
				iap.onBackPressed();
			}
		}

		@Override
		public void onPaymentFinish(WvHelperResponse msg, String url) {
			IAP.logIAP(TAG, "Payment Finished " + msg.getResponse() + "|" + msg.getMessage());
		}
	}

	public static class PaymentBridge {
		final TMoneyIAP iap;
		private final Handler handler;
		private Context mContext;

		PaymentBridge(TMoneyIAP iap, Context context) {
			this.iap 			= iap;
			this.handler 		= new Handler();
			this.mContext		= context;
		}
		
		@JavascriptInterface
		public void closePaymentBrowser(final String errcode, final String errorMsg) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					IAP.logIAP(TAG, "closePaymentBrowser : " + errcode + " | " + errorMsg);
					IAPResult iapResult = null;
					
					try {
						iapResult = new IAPResult(Integer.parseInt(errcode), errorMsg);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
					}
					
					IAP.onPurchase(iapResult, null);
					iap.finish();
				}
			});
		}
	}

	/**
	 * Maps a page name to a path on the server that getUri selects.
	 */
	public enum TMoneyPayUri {
		PAY_SELECT("Select","/Payment/TrueMoney/Main.aspx"),
		PAY_SUCCESS("Success","/Payment/Success.aspx"),
		PAY_ERROR("Error",null);
		
		private String name;
		private String uri;

		TMoneyPayUri(String name, String uri) {
			this.name	= name;
			this.uri	= uri;
		}
		
		public String getName(){
			return name;
		}
		
		public String getUri(){
			return uri;
		}
		
		/**
		 * Appends the path of the first entry whose name matches exactly to the debug or
		 * deployment server, which IAP.getDebuggable selects. For example, "Success" yields the
		 * chosen server followed by /Payment/Success.aspx. A name that matches nothing returns the
		 * literal "UnKnown Error" instead of a URL.
		 */
		public static String getUri(String name){
			final String debugServer		= "https://alpha-mbill.payments.example";
			final String deploymentServer	= "https://mbill.payments.example";
			StringBuilder url 				= new StringBuilder();
			TMoneyPayUri[] uris 				= TMoneyPayUri.values();
			
			if(IAP.getDebuggable()) {			
				url.append(debugServer);			
			}
			else {
				url.append(deploymentServer);
			}
			
			for(int i = 0; i < uris.length ; i++){
				if(uris[i].getName().equals(name)){
					url.append(uris[i].getUri());
					return url.toString();
				}
			}
			
			return "UnKnown Error";
		}
	}
}
