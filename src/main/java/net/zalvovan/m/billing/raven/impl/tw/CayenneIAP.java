/*
 * Runs a payment flow in a web view and reports each outcome through IAP.onPurchase, never through
 * the listener arguments. The class plays two roles: as an IIAP instance, purchase(Activity,
 * String, long, ...) checks the arguments and starts a new CayenneIAP activity with extras; that
 * new activity then reads the extras in onCreate and drives the web view. The steps are: create
 * the helper and an empty layout, parse the item JSON, resolve the URLs and orientation, build an
 * MD5 auth code, and load the payment page with StrMac, AuthCode and CashPoint. HelperListener
 * receives the web view callbacks, saves successful purchases through DataManager and closes the
 * activity on every exit path.
 */
package net.zalvovan.m.billing.raven.impl.tw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.neptune.helper.SimpleCrypto;
import net.zalvovan.m.billing.neptune.helper.Utility;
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

/**
 * Cayenne 인앱 클래스<br>
 * 결제는 {@link WvHelper} 웹뷰를 통해 진행한다.<br>
 */
public class CayenneIAP extends Activity implements IIAP {
    /**
     * Key for the DES encryption of the amount in encryptText2.
     */
    private static final String SECURITYKEY = "YOUR_KEY";

    private static final String TAG = "CayenneIAP";

    /**
     * Fields holding the state of one purchase; onPaymentComplete reads them back to build the
     * Purchase record, so they must be set before the page is loaded.
     */
    String applicationId;
    String itemId;
    String itemInfo;
    String mAuthCode;
    /**
     * A value of 0 is treated as missing in both checkingIntentData and the public purchase entry.
     */
    long   transactionId;
    String strMac;

    /**
     * Created in prepareActivty and disposed by HelperListener when the payment completes or
     * fails.
     */
    WvHelper mHelper;
    private HelperListener mHelperListener;

    /**
     * Start with the CayennePayUri defaults and are replaced by any non-empty values from the item
     * JSON.
     */
    private String mBaseUrl;
    private String mSuccUrl;
    private String mErrorUrl;
    private String mNotifyUrl;
    private boolean mLandscape;

    /**
     * Copies the launch extras into fields and rejects an empty application id, a zero transaction
     * id or empty item info; the field values stay set even when it returns false.
     */
    private boolean checkingIntentData(Bundle bundle)
    {
        applicationId = bundle.getString("appid");
        transactionId = bundle.getLong("transactionId", 0L);
        itemInfo = bundle.getString("itemInfo");

        if (applicationId == null || applicationId.length() == 0) {
            IAP.logIAP("CayenneIAP", "Application Id is empty. Close this Activity.");
            return false;
        }

        if (0 == transactionId) {
            IAP.logIAP("CayenneIAP", "TransactionId Id is empty. Close this Activity.");
            return false;
        }

        if (itemInfo == null || itemInfo.length() == 0) {
            IAP.logIAP("CayenneIAP", "itemInfo is empty. Close this Activity.");
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "Cayenne onCreate");
        super.onCreate(savedInstanceState);

        // Must run before purchase so that mHelper exists when setOptionalConfiguration and
        // purchaseWithGetData use it.
        prepareActivty();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing bundle and invalid extras both report PARAMETER_INVALIDATE and close the
        // activity without loading any page.
        if (bundle != null) {
            if (checkingIntentData(bundle)) {
                purchase(transactionId, itemInfo);
            }  else {
                IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
                onBackPressed();
            }
        } else {
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            onBackPressed();
        }
    }

    private void prepareActivty()
    {
        mHelper = new WvHelper(this);
        mHelperListener = new HelperListener(this); //Preparing WvHelper listener.
        mHelper.init(this, mHelperListener, true);   //Initiating WvHelper.

        // Always open with empty view, and then addContentView after a signal caught
        LinearLayout layout = new LinearLayout(this);
        // This empty layout stays on screen until HelperListener.onInitialize adds the web view on
        // top of it.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        setContentView(layout);
    }

    // Enables an orientation listener that does not react to changes
    private void setPortraitView() {
        OrientationEventListener OrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
            }
        };

        OrientationListener.enable();
    }

    /**
     * Each URL starts from the CayennePayUri default looked up by name and is replaced only by a
     * non-null, non-empty argument; for example, an empty succUrl keeps the PAY_SUCCESS address.
     * Orientation is requested only on Gingerbread and later.
     */
    private void setOptionalConfiguration(String baseUrl, String succUrl, String errorUrl, String notifyUrl, boolean bLandscape)
    {
        mBaseUrl = CayennePayUri.getUri(CayennePayUri.PAY_SELECT.getName());
        mSuccUrl = CayennePayUri.getUri(CayennePayUri.PAY_SUCCESS.getName());
        mErrorUrl = CayennePayUri.getUri(CayennePayUri.PAY_ERROR.getName());
        mNotifyUrl = CayennePayUri.getUri(CayennePayUri.PAY_NOTI.getName());

        IAP.logIAP(TAG, "mLandscape = " + mLandscape);
        mLandscape = bLandscape;
        if (mLandscape) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        if (baseUrl != null && baseUrl.length() > 0)
            mBaseUrl = baseUrl;

        if (succUrl != null && succUrl.length() > 0)
            mSuccUrl = succUrl;

        if (errorUrl != null && errorUrl.length() > 0)
            mErrorUrl = errorUrl;

        if (notifyUrl != null && notifyUrl.length() > 0)
            mNotifyUrl = notifyUrl;

        // Gives the helper the error and success addresses; the notify URL is stored but is not
        // passed to the helper here.
        mHelper.setUrl(null, mErrorUrl, mSuccUrl);
    }

    private void purchase(long transactionId, String itemInfo) {
        setPortraitView();

        ItemInfomation.Cayenne cayenne;
        try {
            // Bad JSON ends the flow with PARAMETER_INVALIDATE before any URL or orientation
            // setup.
            cayenne = new ItemInfomation().new Cayenne(itemInfo);
        } catch (JSONException e) {
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            onBackPressed();
            return;
        }

        //# Optional configuration -----------------------------------
        setOptionalConfiguration(cayenne.getBaseUrl(), cayenne.getSuccUrl(), cayenne.getErrorUrl(), cayenne.getNotifyUrl(), cayenne.isLandscape());

        // An encryption failure gives an empty string, which the length check below turns into
        // EXCEPTION_OCCURE.
        String cashPoint = encryptText2(cayenne.getAmount());
        // The product id used for the auth code comes from the app manifest meta-data, not from
        // the item JSON; itemId below comes from the JSON instead.
        String productId = Utility.getMetaData(this, "net.zalvovan.m.billing.raven.tw.cayenne.product");
        if (productId != null && productId.length() > 0 && cashPoint.length() > 0) {
            // Fills mAuthCode, which the parameter map and the later purchase signature both
            // depend on.
            if (getPaymentAuthValue(applicationId, productId, transactionId) != true) {
                IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
                onBackPressed();
                return;
            }
            IAP.logIAP(TAG, "GO CashPoint : " + cashPoint);

            itemId = cayenne.getProductId();
            strMac = cayenne.getAccessToken();
            HashMap parameter = new HashMap<>();
            parameter.put("StrMac", strMac);
            parameter.put("AuthCode", mAuthCode);
            parameter.put("CashPoint", cashPoint);
            // The three parameters go to the selection page; the outcome arrives later through
            // HelperListener.
            mHelper.purchaseWithGetData(mBaseUrl, parameter);

        } else {
            IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Requests the sensor-based orientation that matches mLandscape again. Because the value
        // set is the SENSOR_ variant, the comparison with the plain constant stays true after the
        // first request, so the request repeats on each resume.
        if ((mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ((!mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        super.onResume();
    }

    @Override
    protected void finalize() throws Throwable {
        IAP.logIAP(TAG, "CayenneIAP finalize");
        super.finalize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        // Consumes the back key and reports PURCHASE_CANCELD before closing. onBackPressed is
        // called directly and does not pass through this method, so the cancel is reported only
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IAP.logIAP(TAG, "Back Key Event");
            result = true;

            IAP.onPurchase(new IAPResult(IAPResponse.PURCHASE_CANCELD), null);
            onBackPressed();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Returns the DES cipher text of cmd under SECURITYKEY, or an empty string if SimpleCrypto
     * throws.
     */
    public String encryptText2(String cmd) {
        String szReturn = "";
        try {
            szReturn = SimpleCrypto.DESEncrypt(SECURITYKEY, cmd);
        } catch (Exception e) {
            // an empty string is returned on failure
        }
        return szReturn;
    }

    private boolean getPaymentAuthValue(String applicationId, String itemId, long transactionId)
    {
        // The parts are joined with no separator, so applicationId "app", itemId "p1" and
        // transactionId 42 give "appp142", whose MD5 becomes mAuthCode.
        String auth = applicationId + itemId + Long.toString(transactionId);
        mAuthCode = Utility.generateMD5Encoding(auth);

        if (mAuthCode == null || mAuthCode.length() == 0) {
            IAP.logIAP(TAG, "Auth code is empty. Close this Activity.");
            return false;
        }

        IAP.logIAP(TAG, "Auth value created");
        return true;
    }

    /**
     * Stores the purchase as an unconsumed transaction; getRemainTransactions returns it until
     * consumeItems removes it.
     */
    final void saveTransaction (Purchase purchase) {
        DataManager.saveTransaction(getApplicationContext(), purchase);
    }

    /**
     * 등록된 스토어 타입을 반환.
     * @return 등록된 {@link StoreType}
     */
    @Override
    public StoreType getStoreType()
    {
        return StoreType.Cayenne;
    }

    /**
     * 게임 고유 키를 마켓 라이브러리(인앱) 초기화 시 필요하지 않으며, 파라미터 체크 용으로 사용
     * @param context Activity
     * @param applicationId 게임 고유 키
     * @param listener {@link OnInitializeListener}
     */
    @Override
    public void initialize(Context context, String applicationId, OnInitializeListener listener)
    {
        // Only checks and stores the application id; no store connection is made, and the listener
        // is always called once.
        IAPResult iapResult;

        if (applicationId == null) {
            iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if (applicationId.length() == 0) {
            iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else {
            this.applicationId = applicationId;
            iapResult = new IAPResult(IAPResponse.RESPONSE_OK);
        }

        listener.onInitialize(iapResult);
    }

    /**
     * 저장된 미소비 트랜잭션을 반환한다.
     * @param context Context
     * @param listener  {@link OnGetRemainTransactionsListener}
     */
    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener)
    {
        // Reports OK whatever DataManager loads, including an empty list.
        listener.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), DataManager.loadTransactions(context));
    }

    /**
     * 지원하지 않는 구매 요청 함수 (NO_SUPPORTED_API 결과를 전달한다)
     * @param activity Activity
     * @param transactionId 게임 트랜잭션
     * @param productId 상품 ID
     * @param listener   {@link OnPurchaseListener}
     */
    @Override
    public void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener)
    {
        // Only reports NO_SUPPORTED_API; the listener argument is not called.
        IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
    }

    /**
     * 구매 요청 함수
     * @param activity 결제 화면을 시작할 Activity
     * @param itemInfo 상품 정보 (JSON)
     * @param transactionId 게임 트랜잭션
     * @param listener   {@link OnPurchaseListener}
     */
    @Override
    public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener)
    {
        try {
            // The application id comes from the item JSON rather than from initialize, and this
            // overwrites the stored field.
            applicationId = new ItemInfomation(itemInfo).getApplicationId();
        } catch (JSONException e) {
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }
        IAPResult iapResult = null;
        // The first failing check wins; any failure is reported as PARAMETER_INVALIDATE and no
        // activity is started.
        if (0 == transactionId) {
            iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if (applicationId == null || applicationId.length() == 0) {
            iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if (itemInfo == null || itemInfo.length() == 0) {
            iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        if (iapResult != null) {
            IAP.onPurchase(iapResult, null);
        } else {
            // The extra keys must match the ones checkingIntentData reads in the launched
            // activity.
            Intent redirect = new Intent(activity, CayenneIAP.class);
            redirect.putExtra("appid", applicationId);
            redirect.putExtra("transactionId", transactionId);
            redirect.putExtra("itemInfo", itemInfo);
            activity.startActivity(redirect);
        }
    }

    @Override
    public  void consumeItems(Context context, List transactions, OnConsumeItemsListener listener)
    {
        // Removes the given transactions from storage and always reports OK.
        DataManager.removeTransactions(context, transactions);
        listener.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK));
    }

    /**
     * 케이엔 인앱에 사용되는 URL 모음 Enum Class<br>
     */
    public enum CayennePayUri
    {
        PAY_AUTH("Auth", "http://payapi.example/PaymentMac.aspx"),
        PAY_VERIFY("Verify", "http://payapi.example/TransactionSend.aspx"),
        PAY_SELECT("Select", "https://paypage.example/PhonePay/Mobile01.aspx"),
        PAY_SUCCESS("Success", "https://paypage.example/PhonePay/Mobile04OK.aspx"),
        PAY_ERROR("Error", "https://paypage.example/PhonePay/Mobile04Error.aspx"),
        PAY_NOTI("Noti", "http://billing.example/p/Billing/v1/Service/Notify/cayenne/");

        private String name;
        private String uri;

        private CayennePayUri(String name, String uri)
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

        /**
         * Linear search by display name; for example, "Success" returns the PAY_SUCCESS address,
         * and an unmatched name returns the "UnKnown Error" text instead of null.
         */
        public static String getUri(String name)
        {
            String urlName = "UnKnown Error";

            CayennePayUri[] lcl_dir = CayennePayUri.values();

            for (int i = 0; i < lcl_dir.length; i++)
            {
                if (lcl_dir[i].getName().equals(name))
                {
                    urlName = lcl_dir[i].getUri();
                    break;
                }
            }

            return urlName;
        }
    }

    /**
     * Static nested class holding an explicit reference to the activity, so callbacks reach its
     * fields and its helper.
     */
    static class HelperListener implements WvHelperListener {
        final CayenneIAP iap;
        HelperListener(CayenneIAP iap) {
            this.iap = iap;
        }

        @Override
        public void onInitialize(WvHelperResponse response, String msg) {
            IAP.logIAP("CayenneIAP", "Payment init " + response.getResponse() + "|" + response.getMessage());
            // Replaces the empty start screen with the web view once the helper signals that it is
            // ready.
            iap.addContentView(iap.mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        }

        @Override
        public void onPaymentFinish(WvHelperResponse response, String msg) {
            // Only logs; closing and reporting happen in onPaymentComplete and onPaymentError.
            IAP.logIAP("CayenneIAP", "Payment Finished " + response.getResponse() + "|" + response.getMessage());
        }

        @Override
        public void onPaymentComplete(WvHelperResponse response, String msg) {
            IAP.logIAP("CayenneIAP", "Payment Complete " + response.getResponse() + "|" + response.getMessage());
            iap.mHelper.dispose();

            IAPResult iapResult = new IAPResult(IAPResponse.RESPONSE_OK);

            // The transaction id doubles as the order id. The signed data is authCode|moid|strMac;
            // for example, transaction 42 gives "AUTH|42|MAC" for auth code AUTH and access token
            // MAC, and its MD5 is the signature.
            String moid = String.valueOf(iap.transactionId);
            String data = iap.mAuthCode + "|" + moid + "|" + iap.strMac;
            String signature = Utility.generateMD5Encoding(data);
            PurchaseImpl purchase = new PurchaseImpl(iap.getStoreType().getType(), iap.applicationId, iap.transactionId, iap.itemId, moid, iap.itemInfo, data, signature);

            // Saved before the callback, so the purchase stays recoverable through
            // getRemainTransactions even if the game does not handle the callback.
            iap.saveTransaction(purchase);

            IAP.onPurchase(iapResult, purchase);
            iap.onBackPressed();
        }

        @Override
        public void onPaymentError(WvHelperResponse response, String msg) {
            IAP.logIAP("CayenneIAP", "Payment Error " + response.getResponse() + "|" + response.getMessage());
            iap.mHelper.dispose();

            int startIndex = 0;
            int endIndex = 0;

            IAPResult iapResult;

            // A user cancel maps to PURCHASE_CANCELD; every other error maps to the MARKET_ERROR
            // code with a message taken from msg.
            if (response == WvHelperResponse.PAYMENT_CANCEL) {
                iapResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
            } else {
                String errorMsg = IAPResponse.MARKET_ERROR.getMessage();

                // Takes the URL-encoded text after the first '='. For example, "err=bad%20card"
                // has '=' at index 3, so the substring from index 4, "bad%20card", decodes to "bad
                // card". If '=' is absent or at index 0, or decoding throws, the default
                // MARKET_ERROR message is kept.
                startIndex = msg.indexOf("=");
                if (startIndex > 0) {
                    startIndex++;
                    endIndex = msg.length();
                    String encodedMsg = msg.substring(startIndex, endIndex);

                    try {
                        errorMsg = URLDecoder.decode(encodedMsg, "utf-8");
                    } catch (Exception e) {
                        // keep the default error message
                    }
                }
                iapResult = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), errorMsg);
            }

            IAP.onPurchase(iapResult, null);
            // Every error path closes the activity after reporting.
            iap.onBackPressed();
        }
    }
}
