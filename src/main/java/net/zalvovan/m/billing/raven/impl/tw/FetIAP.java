/*
 * Runs a store purchase inside a web view hosted by this Activity, which is also the store's IIAP
 * implementation. The public purchase(activity, itemInfo, transactionId, listener) checks its
 * input and starts a new instance of this class with appid, transactionId and itemInfo extras.
 * onCreate reads those extras back, wires WvHelper, PaymentBridge and HelperListener together, and
 * loads the pay page with the access token. HelperListener turns web view outcomes into results:
 * completion stores a PurchaseImpl, cancel reports a cancel, and other errors run JavaScript that
 * sends the page HTML back through PaymentBridge to htmlResponse. Every outcome goes to
 * IAP.onPurchase rather than the listener passed in, and the Activity then closes with
 * onBackPressed.
 */
package net.zalvovan.m.billing.raven.impl.tw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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

public class FetIAP extends Activity implements IIAP {

    private static final String TAG = "FetIAP";

    /**
     * Package-private so HelperListener can reach it; created in prepareActivty, which must run
     * before purchase or any listener callback uses it.
     */
    WvHelper mHelper = null;
    private HelperListener mHelperListener = null;

    /**
     * Exposed to page JavaScript under the name "RAVEN", which the error script in HelperListener
     * relies on.
     */
    private PaymentBridge mBridge = null;

    /**
     * Filled by setOptionalConfiguration: defaults from FetPayUri, replaced by any non-empty value
     * from the item JSON.
     */
    private String mBaseUrl;
    private String mInitUrl;
    private String mSuccUrl;
    private String mErrorUrl;
    private boolean mLandscape;

    /**
     * Set from intent extras in checkingIntentData and copied by HelperListener into the stored
     * PurchaseImpl.
     */
    String applicationId;
    long transactionId;
    String itemInfo;

    /**
     * Set in purchase(long, String) from the parsed item and later used to build the PurchaseImpl.
     */
    String itemId;
    String mToken;

    /**
     * Checks appid, then transactionId, then itemInfo, and logs only the first one that is
     * missing. A missing long extra reads as 0L, so a transactionId of 0 counts as absent.
     */
    private boolean checkingIntentData(Bundle bundle) {
        boolean res = false;
        applicationId = bundle.getString("appid");
        transactionId = bundle.getLong("transactionId");
        itemInfo = bundle.getString("itemInfo");

        if (applicationId == null || applicationId.length() == 0) {
            IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
        } else if (transactionId == 0L) {
            IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
        } else if (itemInfo == null || itemInfo.length() == 0) {
            IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
        } else {
            res = true;
        }

        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "FetIAP onCreate");
        super.onCreate(savedInstanceState);

        // set activity
        this.prepareActivty();

        // Any failure here reports PARAMETER_INVALIDATE and closes the Activity before a page is
        // loaded.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (this.checkingIntentData(extra)) {
                this.purchase(transactionId, itemInfo);
            } else {
                // 파라미터 오류
                IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
                onBackPressed();
            }
        } else {
            // 파라미터 오류
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            onBackPressed();
        }
    }

    /**
     * The web view is not attached here; HelperListener.onInitialize adds it once the helper
     * reports init, so until then only the empty LinearLayout is shown.
     */
    private void prepareActivty() {
        mHelper = new WvHelper(this);
        mBridge = new PaymentBridge(this, this);
        mHelperListener = new HelperListener(this);
        mHelper.init(this, mHelperListener, true);
        mHelper.enableJavascriptInterface(mBridge, "RAVEN");

        LinearLayout layout = new LinearLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(params);

        setContentView(layout);
    }

    /**
     * Enables an orientation listener that ignores all changes.
     */
    private void setPortraitView() {
        new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
            }
        }.enable();
    }

    /**
     * Defaults are applied first and then replaced only by non-null, non-empty arguments, so an
     * item whose baseUrl is "" still loads the PAY_SELECT address. Orientation is requested only
     * on API 9 and above.
     */
    private void setOptionalConfiguration(String forcomparePayInitUrl, String forcomparePayBaseUrl, String forcomparePaySuccUrl,
            String forcomparePayErrorUrl, boolean isLandscape) {

        mBaseUrl = FetPayUri.getUri(FetPayUri.PAY_SELECT.getName());
        mInitUrl = FetPayUri.getUri(FetPayUri.PAY_INIT.getName());
        mSuccUrl = FetPayUri.getUri(FetPayUri.PAY_SUCCESS.getName());
        mErrorUrl = FetPayUri.getUri(FetPayUri.PAY_ERROR.getName());

        IAP.logIAP(TAG, "mLandscape = " + mLandscape);
        mLandscape = isLandscape;
        if (mLandscape) {
            if (android.os.Build.VERSION.SDK_INT >= 9)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 9)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        if (forcomparePayBaseUrl != null && forcomparePayBaseUrl.length() > 0) {
            mBaseUrl = forcomparePayBaseUrl;
        }
        if (forcomparePayInitUrl != null && forcomparePayInitUrl.length() > 0) {
            mInitUrl = forcomparePayInitUrl;
        }
        if (forcomparePaySuccUrl != null && forcomparePaySuccUrl.length() > 0) {
            mSuccUrl = forcomparePaySuccUrl;
        }
        if (forcomparePayErrorUrl != null && forcomparePayErrorUrl.length() > 0) {
            mErrorUrl = forcomparePayErrorUrl;
        }
        // The base URL is not passed here; purchase sends it separately to purchaseWithGetData.
        mHelper.setUrl(mInitUrl, mErrorUrl, mSuccUrl);
    }

    /**
     * Parses info as ItemInfomation.FET. On a JSON error it reports PARAMETER_INVALIDATE and
     * returns before any URL is set or loaded.
     */
    private void purchase(long transaction, String info) {
        this.setPortraitView();

        ItemInfomation.FET fetItemInfomation;
        try {
            fetItemInfomation = Objects.requireNonNull(new ItemInfomation()).new FET(info);
        } catch (JSONException e) {
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        setOptionalConfiguration(fetItemInfomation.getInitUrl(), fetItemInfomation.getBaseUrl(),
                fetItemInfomation.getSuccUrl(), fetItemInfomation.getErrorUrl(), fetItemInfomation.isLandscape());

        // The token is masked so it never reaches the log.
        IAP.logIAP(TAG, "GO token : ***");

        itemId = fetItemInfomation.getProductId();
        mToken = fetItemInfomation.getAccessToken();

        // The access token is the only field sent with the pay request.
        Map<String, String> postData = new HashMap<>();
        postData.put("token", fetItemInfomation.getAccessToken());

        // 구매로 이동.
        mHelper.purchaseWithGetData(mBaseUrl, postData);
    }

    /**
     * The request sets the SENSOR_ variant, which never equals the constant compared here. As a
     * result, once mLandscape is known, the orientation request is made again on every resume;
     * before setOptionalConfiguration runs, mLandscape is false and portrait is requested.
     */
    @Override
    protected void onResume() {
        if (mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else if (!mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        super.onResume();
    }

    @Override
    protected void finalize() throws Throwable {
        IAP.logIAP(TAG, "FetIAP finalize");
        super.finalize();
    }

    /**
     * Back is treated as a user cancel: PURCHASE_CANCELD is reported before the Activity closes,
     * and true marks the event as consumed. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            IAP.logIAP(TAG, "Back Key Event");
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
            onBackPressed();
            res = true;
            break;
        default:
            res = super.onKeyDown(keyCode, event);
            break;
        }

        return res;
    }

    /**
     * Persisted with the application context, so getRemainTransactions keeps returning it until
     * consumeItems removes it.
     */
    final void saveTransaction(Purchase purchase) {
        DataManager.saveTransaction(getApplicationContext(), purchase);
    }

    /**
     * Runs on the handler thread through PaymentBridge.showHTML. The helper is disposed first, so
     * no further page callbacks follow. The text between <body> and </body> becomes the error
     * message only if both tags are found past index 0 and the text contains no '<'. For example,
     * "<html><body>Card%20declined</body>" yields "Card declined". Otherwise, or if decoding
     * throws, the default MARKET_ERROR message is kept.
     */
    public void htmlResponse(final String html) {
        String finalErrorMessage = IAPResult.IAPResponse.MARKET_ERROR.getMessage();

        mHelper.dispose();

        int bodyStartIdx = html.indexOf("<body>");
        int bodyEndIdx = html.indexOf("</body>");
        if (bodyStartIdx > 0 && bodyEndIdx > 0) {
            // 6 is the length of "<body>", so the substring starts right after the tag.
            bodyStartIdx = bodyStartIdx + 6;
            String errorMsg = html.substring(bodyStartIdx, bodyEndIdx);
            if (!errorMsg.contains("<")) {
                try {
                    finalErrorMessage = URLDecoder.decode(errorMsg, "utf-8");
                } catch (Exception e) {
                }
            }
        }

        IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), finalErrorMessage), null);
        onBackPressed();
    }

	@Override
	public StoreType getStoreType() {
		// Its type value becomes the first PurchaseImpl argument in onPaymentComplete.
		return StoreType.FET;
	}

    /**
     * Only records appId; nothing is contacted. A null or empty appId gives PARAMETER_INVALIDATE.
     * The callback is always invoked, so it must not be null.
     */
    @Override
    public void initialize(Context context, String appId, OnInitializeListener callback) {
        IAPResult obj = null;
        if (null == appId) {
            obj = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        } else if (appId.length() == 0) {
            obj = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        } else {
            applicationId = appId;
            obj = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        }

        callback.onInitialize(obj);
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        // Always reports RESPONSE_OK, with whatever DataManager has stored for this context.
        listener.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), DataManager.loadTransactions(context));
    }

    /**
     * This argument order is not supported for this store. The result goes to IAP.onPurchase and
     * the listener is never called.
     */
    @Override
    public void purchase(final Activity activity,
                         final long transactionId, final String itemInfo,
                         final OnPurchaseListener listener) {
        IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
    }

	/**
	 * applicationId is taken from the item JSON, overwriting any value set by initialize. After a
	 * successful parse, the transactionId, appid and itemInfo checks must all pass before the
	 * Activity is started.
	 */
	@Override
    public void purchase(final Activity activity, final String itemInfo,
            final long transactionId,
            final OnPurchaseListener listener) {
	    try {
	        ItemInfomation obj = new ItemInfomation(itemInfo);
	        this.applicationId = obj.getApplicationId();
        } catch (JSONException e) {
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }
		IAPResult obj = null;
		if (0L == transactionId) {
			obj = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (null == applicationId || applicationId.length() == 0) {
			obj = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (null == itemInfo || itemInfo.length() == 0) {
			obj = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}

        if (null != obj) {
            IAP.onPurchase(obj, null);
        } else {
            // A new FetIAP instance handles the purchase, and this instance's fields are not
            // shared with it. The extra keys must match the ones read in checkingIntentData.
            Intent intent = new Intent(activity, FetIAP.class);
            intent.putExtra("appid", this.applicationId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("itemInfo", itemInfo);
            activity.startActivity(intent);
        }
	}

    /**
     * Removes the given purchases from local storage only and always reports RESPONSE_OK.
     */
    public void consumeItems(Context context, List<Purchase> transactions, OnConsumeItemsListener listener) {
        DataManager.removeTransactions(context, transactions);
        listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
    }

    /**
     * Looked up by the name string in setOptionalConfiguration. PAY_NOTI has a null URI, and
     * nothing shown here looks it up.
     */
    public enum FetPayUri {

        PAY_INIT("Init", "https://login.fetnet.net/IDConvert/api.payhost.example/api/FETTradeStart.asp"),
        PAY_SELECT("Select", "https://member.payhost.example/MPay/CrossTradeStart"),
        PAY_SUCCESS("Success", "https://member.payhost.example/MPay/FETDone"),
        PAY_ERROR("Error", "https://member.payhost.example/MPay/FETFail"),
        PAY_NOTI("Noti", null);

        private String name;
        private String uri;

        private FetPayUri(String name, String uri) {
            this.name = name;
            this.uri = uri;
        }

        public String getName() {
            return this.name;
        }

        public String getUri() {
            return this.uri;
        }

        /**
         * Linear search over values(). A name that matches nothing returns the literal text
         * "UnKnown Error" rather than null, and that text would then be used as a URL.
         */
        public static String getUri(String name) {
            FetPayUri[] res = FetPayUri.values();
            for (int i = 0; i < res.length; i++) {
                if (res[i].getName().equals(name)) {
                    return res[i].getUri();
                }
            }
            return "UnKnown Error";
        }
    }

    /**
     * Routes WvHelper callbacks to the owning FetIAP through the iap reference.
     */
    static class HelperListener implements WvHelperListener {

        final FetIAP iap;

        HelperListener(final FetIAP iap) {
            this.iap = iap;
        }

        @Override
        public void onInitialize(WvHelperResponse response, String result) {
            IAP.logIAP(FetIAP.TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());
            // Places the helper's view over the placeholder layout once the helper reports init.
            iap.addContentView(iap.mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
        }

        @Override
        public void onPaymentError(WvHelperResponse response, String result) {
            IAP.logIAP(FetIAP.TAG, "Payment Error : " + result + " | " + response.getResponse() + "|" + response.getMessage());

            // Only PAYMENT_CANCEL closes the Activity directly. Every other error is settled later
            // in htmlResponse, after the page HTML arrives.
            if (response == WvHelperResponse.PAYMENT_CANCEL) {
                iap.mHelper.dispose();
                IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
                iap.onBackPressed();
            } else {
                IAP.logIAP(FetIAP.TAG, "go shoHTML()");
                // The script calls the "RAVEN" bridge's showHTML with the page markup, which leads
                // to htmlResponse on the handler thread.
                iap.mHelper.execJavaScript("window.RAVEN.showHTML", "<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>");
            }
        }

        @Override
        public void onPaymentComplete(WvHelperResponse response, String result) {
            IAP.logIAP(FetIAP.TAG, "Payment Complete " + response.getResponse() + "|" + response.getMessage());
            iap.mHelper.dispose();

            final IAPResult obj = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
            // Combines fields from checkingIntentData (applicationId, transactionId, itemInfo) and
            // purchase (itemId, mToken). mToken fills two argument positions.
            final PurchaseImpl purchase = new PurchaseImpl(iap.getStoreType().getType(), iap.applicationId, iap.transactionId,
                    iap.itemId, iap.mToken, iap.itemInfo, iap.mToken);
            // The purchase is saved before it is reported, so it stays recoverable through
            // getRemainTransactions.
            iap.saveTransaction(purchase);
            IAP.onPurchase(obj, purchase);
            iap.onBackPressed();
        }

        @Override
        public void onPaymentFinish(WvHelperResponse response, String result) {
            // Logs only; the result is reported in onPaymentComplete or onPaymentError.
            IAP.logIAP(FetIAP.TAG, "Payment Finished : " + result + " | " + response.getResponse() + "|" + response.getMessage());
        }

    }

    /**
     * Methods marked with JavascriptInterface run off the main thread. The Handler is bound to the
     * thread that built this bridge, which is onCreate's thread, so posting moves htmlResponse
     * there.
     */
    public static class PaymentBridge {

        final FetIAP iap;
        private final Handler handler;
        Context mContext;

        PaymentBridge(FetIAP iap, Context mContext) {
            this.iap = iap;
            this.handler = new Handler();
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void showHTML(final String html) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Logs the full page HTML at debug level.
                    Log.d(FetIAP.TAG, "html content is " + html);
                    iap.htmlResponse(html);
                }
            });
        }
    }

}
