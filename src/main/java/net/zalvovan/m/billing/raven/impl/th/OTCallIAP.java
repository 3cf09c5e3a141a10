/*
 * Runs a web-based payment flow for the OneTwoCall store and also serves as that store's IIAP
 * implementation. The public purchase call checks the item info and transaction id, then starts
 * this same class as a new activity with the extras "appid", "transactionId" and "itemInfo".
 * onCreate checks those extras again, builds a WvHelper web view with a PaymentBridge exposed to
 * page script as "RAVEN", and sends the order fields to the payment page. The outcome comes back
 * through HelperListener callbacks or the script's closePaymentBrowser call. Each path reports to
 * IAP.onPurchase and closes the activity. A successful purchase is stored through DataManager,
 * where getRemainTransactions reads it and consumeItems removes it.
 */
package net.zalvovan.m.billing.raven.impl.th;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class plays two roles: an IIAP instance whose purchase method starts the activity, and the
 * activity instance Android creates from that intent. The started instance fills its own fields
 * from the intent extras, not from the caller's fields.
 */
public class OTCallIAP extends Activity implements IIAP {
	private static final String TAG = "OTCallIAP";
	private boolean mLandscape = false;
	private String mBaseUrl;
	private String mSuccUrl;
	private String mErrorUrl;
	private String mNotifyUrl;

	/**
	 * State of the running order, read back in HelperListener.onPaymentComplete to match the
	 * server's reply and to build the stored Purchase; productId is set later, in purchase(long,
	 * String).
	 */
	String applicationId;
	String productId;
	long transactionId;
	String itemInfo;
	
	/**
	 * Helper Class
	 */
	WvHelper mHelper; 
	
	private HelperListener mHelperListener;
	private PaymentBridge mBridge;

	/**
	 * Copies the three extras into fields and returns true only when appid and itemInfo are
	 * non-empty and transactionId is non-zero. A missing long extra reads as 0, so an absent
	 * transactionId fails the check. The while(true) runs a single pass that every branch leaves
	 * by break.
	 */
	private boolean checkingIntentData(Bundle bundle){
		boolean result = false;

		applicationId = bundle.getString("appid");
		transactionId = bundle.getLong("transactionId");
		itemInfo = bundle.getString("itemInfo");
		while (true) {
			if (applicationId == null || applicationId.length() == 0) {
				IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");

				break;
			} 
			if (0L == transactionId) {
				IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");

				break;
			} 
			if (itemInfo == null || itemInfo.length() == 0) {
				IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
				break;
			}

			result = true;
			break;
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "OTCall onCreate");
		super.onCreate(savedInstanceState);

		prepareActivty();

		Bundle extras = getIntent().getExtras();

		// Without extras, or with extras that fail the check, the caller gets PARAMETER_INVALIDATE
		// with no purchase and the activity closes.
		if(extras != null) {
			if (checkingIntentData(extras)) {
				purchase(transactionId, itemInfo);
			} else {
				IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
	}

	/**
	 * The bridge and listener must exist before init and enableJavascriptInterface, which receive
	 * them. The web view is not attached here: the empty LinearLayout only gives
	 * HelperListener.onInitialize a content view to add mHelper onto.
	 */
	private void prepareActivty(){
		mHelper = new WvHelper(this);

		/**
		 * Payment Brige 연결...
		 */
		mBridge = new PaymentBridge(this, this);

		/**
		 * 리스너를 지원하는 중간단계 Listener
		 */
		mHelperListener = new HelperListener(this);

		mHelper.init(this, mHelperListener, false); 

		/**
		 * Webview에 Raven Bridge연결 ("RAVEN")
		 * RAVEN.closePaymentBrowser();
		 */
		mHelper.enableJavascriptInterface(mBridge, "RAVEN");

		LinearLayout linear = new LinearLayout(this);
		linear.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(linear);	   
	}

	private void setPortraitView(){
		final OrientationEventListener orientationEventListener = new OrientationEventListener(this)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
			}
		};

		orientationEventListener.enable();
	}

	/**
	 * Starts from the default URLs built by OTCallPayUri, then replaces each one with the matching
	 * argument when that argument is non-empty; null or "" keeps the default. Orientation follows
	 * the landscape flag.
	 */
	private void setOptionalConfiguration(String baseUrl, String succUrl, String errorUrl, String notifyUrl, boolean landscape)
	{
		// default URLs
		mBaseUrl = OTCallPayUri.getUri(OTCallPayUri.PAY_SELECT.getName());
		mSuccUrl = OTCallPayUri.getUri(OTCallPayUri.PAY_SUCCESS.getName());
		mErrorUrl = OTCallPayUri.getUri(OTCallPayUri.PAY_ERROR.getName());

		IAP.logIAP(TAG, "mLandscape = " + mLandscape);
		mLandscape = landscape;

		/** 
		 *	오리엔테이션 설정. 
		 *  - 가로모드 : 가로모드 ( = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE )
		 *  - 세로모드 : 세로모드 ( = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT )
		 */
		if(mLandscape) {
			// The sensor orientation constants exist only from API level 9, so older devices get
			// no orientation request.
			if(android.os.Build.VERSION.SDK_INT >= 9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			if(android.os.Build.VERSION.SDK_INT >= 9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		// Overwrite Payment URL
		if(baseUrl != null && baseUrl.length() > 0) {
			mBaseUrl = baseUrl;
		}

		if(succUrl != null && succUrl.length() > 0) 
		{
			mSuccUrl = succUrl;
		}

		if(errorUrl != null && errorUrl.length() > 0)  
		{
			mErrorUrl = errorUrl;
		}

		if(notifyUrl != null && notifyUrl.length() > 0) 
		{
			mNotifyUrl = notifyUrl;
		}

		// Only the error and success URLs go to the helper, with null as the first argument.
		mHelper.setUrl(null, mErrorUrl, mSuccUrl);
	}

	/**
	 * Parses the item JSON, applies its URLs and orientation, and then loads the payment page only
	 * when a product id is present. For example, transactionId 123 is sent as CP_ORDER_NO "123",
	 * together with the user number, the application id as CP_CD, the pay method and the product
	 * id.
	 */
	private void purchase(long transactionId, String itemString)
	{
		setPortraitView();

		ItemInfomation.OTCall itemInfo;
		try {
			itemInfo = new ItemInfomation().new OTCall(itemString);
		} catch (JSONException e) {
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}

		productId = itemInfo.getProductId();

		setOptionalConfiguration(itemInfo.getBaseUrl(), itemInfo.getSuccUrl(), itemInfo.getErrorUrl(), null, itemInfo.isLandscape());

		if (null != productId && 0 < productId.length())
		{
			IAP.logIAP(TAG, "GO CP_ORDER_NO : " + transactionId);
			IAP.logIAP(TAG, "GO USER_NO : " + itemInfo.getUserNo());
			IAP.logIAP(TAG, "GO CP_CD : " + applicationId);
			IAP.logIAP(TAG, "GO PG_PAY_METHOD_CD : " + itemInfo.getMethod());
			IAP.logIAP(TAG, "GO ITEM_NO : " + itemInfo.getProductId());

			HashMap<String,String> postData = new HashMap<String, String>();
			postData.put("CP_ORDER_NO", Long.toString(transactionId));
			postData.put("USER_NO", itemInfo.getUserNo());
			postData.put("CP_CD", applicationId);
			postData.put("PG_PAY_METHOD_CD", itemInfo.getMethod());
			postData.put("ITEM_NO", itemInfo.getProductId());

			// The page opens at mBaseUrl, which is either the default select page or the baseUrl
			// from the item JSON.
			mHelper.purchaseWithGetData(mBaseUrl, postData);
		}
		else
		{
			IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
			onBackPressed();
		}
	}

	/**
	 * Reasserts the requested orientation on every resume. The value set is a sensor variant,
	 * which never equals the plain LANDSCAPE or PORTRAIT constant compared here, so in practice
	 * the request is issued again on each resume.
	 */
	@Override
	protected void onResume() {
		if (mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			if(android.os.Build.VERSION.SDK_INT >= 9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		else if (!mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			if(android.os.Build.VERSION.SDK_INT >= 9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		};

		super.onResume();
	}

	@Override
	protected void finalize() throws Throwable {
		IAP.logIAP(TAG, "OTCallIAP finalize");
		super.finalize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back is treated as a user cancel: PURCHASE_CANCELD is reported before leaving, and the
		// event is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			IAP.logIAP(TAG, "Back Key Event");
			IAP.onPurchase(new IAPResult(IAPResponse.PURCHASE_CANCELD), null);		
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Uses the application context rather than the activity, so the write does not depend on this
	 * activity instance; getRemainTransactions and consumeItems work on the same store.
	 */
	final void saveTransaction(final Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.OneTwoCall;
	}

	/**
	 * Rejects a null or empty appid with PARAMETER_INVALIDATE; otherwise it keeps the appid and
	 * reports RESPONSE_OK. The listener is called exactly once and must not be null.
	 */
	@Override
	public void initialize(Context context, String appid, OnInitializeListener listener) {
		IAPResult result;
		while(true) {
			if (appid == null) {
				result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
				break;
			}
			if (appid.length() == 0) {
				result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
				break;
			}
			this.applicationId = appid;
			result = new IAPResult(IAPResponse.RESPONSE_OK);
			break;
		}
		listener.onInitialize(result);
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		// Always reports RESPONSE_OK, along with whatever DataManager currently holds.
		listener.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), DataManager.loadTransactions(context));
	}

	@Override
	public void purchase(Activity activity, long transcationId, String itemInfo, OnPurchaseListener listener) {
		/** 이 스토어에서는 지원하지 않는 함수 */
		IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
	}

	/**
	 * The application id always comes from the itemInfo JSON and overrides any value set by
	 * initialize. result stays null only when every check passes; only then is the activity
	 * started. The final outcome arrives later from that activity through IAP.onPurchase.
	 */
	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
		IAPResult result = null;

		try {
			ItemInfomation info = new ItemInfomation(itemInfo);
			/** application id는 항상 itemInfo에서 가져온다 */
			this.applicationId = info.getApplicationId();
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}

		while(true) {
			if (0L == transactionId) {
				result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);

				break;
			} 
			if (applicationId == null || applicationId.length() == 0) {
				result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);

				break;
			} 
			if (itemInfo == null || itemInfo.length() == 0) {
				result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);

				break;
			}
			break;
		}

		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			Intent intent = new Intent(activity, OTCallIAP.class);
			intent.putExtra("appid", this.applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("itemInfo", itemInfo);

			activity.startActivity(intent);
		}
	}

	@Override
	public void consumeItems(Context context, List<Purchase> items, OnConsumeItemsListener listener) {
		// The given purchases are removed and RESPONSE_OK is always reported.
		DataManager.removeTransactions(context, items);
		listener.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK));
	}

	/**
	 * Receives WvHelper callbacks for the activity it was built with and turns them into
	 * IAP.onPurchase results.
	 */
	static class HelperListener implements WvHelperListener {
		private static final String TAG = "OTCallIAP";

		final OTCallIAP iap;
		
		HelperListener(OTCallIAP act) {
			super();
			iap = act;
		}

		@Override
		public void onInitialize(WvHelperResponse response, String data)
		{
			IAP.logIAP(TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());

			// The web view is added over the empty layout only once the helper reports
			// initialization.
			iap.addContentView(iap.mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		@Override
		public void onPaymentError(WvHelperResponse response, String message)
		{
			IAP.logIAP(TAG, "Payment Error " + response.getResponse() + "|" + response.getMessage());	

			// The helper is disposed before any result is reported, on both the error path and the
			// complete path.
			iap.mHelper.dispose(); 

			IAPResult result;
			/**
			 * PAYMENT_CANCEL은 구매 취소로, 그 외는 마켓 에러로 전달한다.
			 */
			if (response == WvHelperResponse.PAYMENT_CANCEL) 
			{
				result = new IAPResult(IAPResponse.PURCHASE_CANCELD);
			}
			else
			{
				result = new IAPResult(IAPResponse.MARKET_ERROR);
			}

			IAP.onPurchase(result, null);
			iap.onBackPressed();
		}

		@Override
		public void onPaymentComplete(WvHelperResponse response, String data)
		{
			IAP.logIAP(TAG, "Payment Complete " + response.getResponse() + "|" + response.getMessage());	
			iap.mHelper.dispose();

			//data(=resultMessage) parsing
			String context = data.substring(data.indexOf('=') + 1, data.length());
			IAP.logIAP(TAG, "Payment encoding : " + context);

			try {
				context = URLDecoder.decode(context, "utf-8");
			} catch (Exception e) {
				IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
				iap.onBackPressed();
				return;
			}

			try {
				JSONObject json = new JSONObject(context);

				// optString returns "" for a missing key, and Long.parseLong("") throws
				// NumberFormatException, which the catch below reports as EXCEPTION_OCCURE. A
				// different transaction id, or a product id that differs ignoring case, gives
				// MARKET_ERROR.
				long pTransactionId = Long.parseLong(json.optString("transactionId"));
				String pProductId = json.optString("productId");

				if ((iap.transactionId != pTransactionId) || (!iap.productId.equalsIgnoreCase(pProductId))) {
					IAP.onPurchase(new IAPResult(IAPResponse.MARKET_ERROR), null);
					iap.onBackPressed();
					return;
				}

				// Rebuilds the item from the original itemInfo string with the server's amount
				// added; its JSON becomes the purchase's item data.
				ItemInfomation.OTCall info = new ItemInfomation().new OTCall(iap.itemInfo);
				info.setAmount(json.optString("amount"));
				
				Purchase purchase = new PurchaseImpl(iap.getStoreType().getType(),
						iap.applicationId,
						iap.transactionId,
						iap.productId, 
						json.optString("transactionIdOnMarket"),
						info.toJSONString(), 
						"");

				IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
				// The purchase is saved before the caller hears of it, so it can still be found
				// through getRemainTransactions until consumeItems removes it.
				iap.saveTransaction(purchase);
				IAP.onPurchase(result, purchase);
				iap.onBackPressed();
			} catch (Exception e) {
				IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
				iap.onBackPressed();
			}
		}

		@Override
		public void onPaymentFinish(WvHelperResponse response, String message) {
			IAP.logIAP(TAG, "Payment Finished " + response.getResponse() + "|" + response.getMessage());
		}

	}

	/**
	 * Maps each name to a path; getUri(name) adds a host chosen by IAP.getDebuggable. PAY_ERROR's
	 * path is null, and string concatenation turns it into the text "null". An unknown name
	 * returns the literal "UnKnown Error".
	 */
	public enum OTCallPayUri
	{
		// 결제 페이지 (결제수단 선택)
		PAY_SELECT ("Select", "/Payment/12Call/Main.aspx"),

		// 결제 결과 성공
		PAY_SUCCESS("Success", "/Payment/Success.aspx"),

		// 결제 결과 실패
		PAY_ERROR("Error", null);

		private String name;
		private String uri;

		private OTCallPayUri(String name, String uri)
		{
			this.name = name;
			this.uri = uri;
		}

		public String getName()
		{
			return name;
		}
		public String getUri()
		{
			return uri;
		}

		static public String getUri(String name)
		{
			String devUrl = "http://billing.example";
			//디버그 모드에서는 테스트 서버..
			if (IAP.getDebuggable()) {
				devUrl = "http://alpha-billing.example";
			}

			OTCallPayUri[] enums = OTCallPayUri.values();
			for (int i = 0; i < enums.length; i++) 
			{
				if (enums[i].getName().equals(name)) 
				{
					return (devUrl + enums[i].getUri());
				}
			}

			return "UnKnown Error";
		}
	}

	/**
	 * The object page script calls as RAVEN. WebView calls JavaScript interface methods off the
	 * main thread, so the work is posted to a Handler created in onCreate, which runs on the main
	 * thread, before finish is called.
	 */
	public static class PaymentBridge {
		private final Handler handler;
		final OTCallIAP iap;

		private Context mContext = null;

		PaymentBridge(final OTCallIAP act, Context context) {
			iap = act;
			handler = new Handler();		
			mContext = context;
		}

		@JavascriptInterface
		public void closePaymentBrowser(final String errcode, final String errorMsg) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					IAP.logIAP(OTCallIAP.TAG, "closePaymentBrowser : " + errcode + " | " + errorMsg);

					IAPResult result;
					try {
						// A numeric errcode such as "3" becomes IAPResult(3, errorMsg). A
						// non-numeric or null errcode throws NumberFormatException and falls back
						// to MARKET_ERROR.
						result = new IAPResult(Integer.parseInt(errcode), errorMsg);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						result = new IAPResult(IAPResponse.MARKET_ERROR);
					}

					IAP.onPurchase(result, null);
					iap.finish();
				}
			});
		}
	}
}
