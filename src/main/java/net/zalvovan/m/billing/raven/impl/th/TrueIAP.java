/*
 * Runs one store purchase inside an Activity that hosts a WvHelper web view. The IIAP entry point
 * purchase(activity, orderId, transactionId, listener) checks the JSON order and starts this
 * Activity, passing the app id, transaction id and raw item JSON as extras. onCreate reads those
 * extras back, builds the helper and an empty layout, and posts the payment form to the select
 * URL. HelperListener receives the helper's callbacks and parses the result URL. On success it
 * stores a signed Purchase through DataManager; every outcome is reported through IAP.onPurchase
 * before the Activity closes. Remaining-transaction queries and consumption only touch the locally
 * saved purchases.
 */
package net.zalvovan.m.billing.raven.impl.th;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.neptune.helper.DeviceManager;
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
 * The instance that callers use as IIAP and the Activity instance Android creates on startActivity
 * are separate objects, so values set on the caller's instance reach the Activity only through
 * Intent extras.
 */
public class TrueIAP extends Activity implements IIAP {
    private static final String TAG = "TrueIAP";
    WvHelper mHelper;
    private String mDeviceId;
    private HelperListener mHelperListener;
    String applicationId;
    /**
     * Zero means missing, both in checkingIntentData and in the IIAP purchase overload. The
     * Activity sends it as Order_ID and stores it in the saved Purchase.
     */
    long transactionId;
    /**
     * Holds the raw item JSON from the "itemInfo" extra. It is parsed once in purchase and again
     * in onPaymentComplete to rebuild the signature input.
     */
    String itemInfo;
    /**
     * Set in purchase(long, String) and read by onPaymentComplete, so a completion callback relies
     * on that purchase call having run first.
     */
    String productId;

    private String mBaseUrl; //초기 팝업창 띄울 주소
    private String mSuccUrl;
    private String mErrorUrl;

    /**
     * Taken from the item JSON in setOptionalConfiguration and applied again in every onResume;
     * until then it is false, so portrait is requested.
     */
    private boolean mLandscape;
    /**
     * The code value in the completion URL that marks success; the comparison ignores case.
     */
    private static final String TDP_CODE_SUCC = "200";


    /**
     * The extras are copied into the fields before they are checked, so the fields hold the
     * incoming values even when invalid. The checks run in order: app id, then transaction id,
     * then item JSON, and only the first failure is logged. Bundle.getLong returns 0 for an absent
     * key, which the zero check catches.
     */
    private boolean checkingIntentData(Bundle data) {
        boolean validateData = true;

        applicationId = data.getString("appid");
        transactionId = data.getLong("transactionId");
        itemInfo = data.getString("itemInfo");

        if (applicationId == null || applicationId.length() == 0) {
            validateData = false;

            IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
        } else if (0 == transactionId) {
            validateData = false;

            IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
        } else if (itemInfo == null || itemInfo.length() == 0) {
            validateData = false;

            IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
        }

        return validateData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "TrueIAP onCreate");

        super.onCreate(savedInstanceState);

        // This must run before purchase: purchase calls mHelper.setUrl and purchaseWithPostData,
        // and HelperListener reads iap.mHelper.
        prepareActivty();

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // On missing or invalid extras, PARAMETER_INVALIDATE is reported with no purchase and
            // onBackPressed closes the Activity; the helper has already been built by then.
            if (checkingIntentData(data)) {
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

    private void prepareActivty() {
        mHelper = new WvHelper(this);
        mHelperListener = new HelperListener(this);
        // The helper's own view is only added later, in HelperListener.onInitialize, on top of the
        // empty LinearLayout set here.
        mHelper.init(this, mHelperListener, true);
        LinearLayout layout = new LinearLayout(TrueIAP.this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TrueIAP.this.setContentView(layout);
    }

    private void setPortraitView() {
        OrientationEventListener mOrientationEventListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {

            }
        };
        mOrientationEventListener.enable();
    }

    /**
     * Each URL starts at the TruePayUri default found by name and is replaced by the item's value
     * when that value is non-null and non-empty; for example, a baseUrl of "" keeps the Select
     * default. cpBackUrl is ignored. Only the success and error URLs are handed to the helper; the
     * base URL stays in mBaseUrl for purchaseWithPostData.
     */
    private void setOptionalConfiguration(String baseUrl, String succUrl, String errUrl, String cpBackUrl, boolean landscape) {

        mBaseUrl = TruePayUri.getUri(TruePayUri.PAY_SELECT.getName());
        mSuccUrl = TruePayUri.getUri(TruePayUri.PAY_SUCCESS.getName());
        mErrorUrl = TruePayUri.getUri(TruePayUri.PAY_ERROR.getName());

        //cpBackUrl 은 모바일에서 처리가 없습니다. null로 넘겨주세요

        IAP.logIAP(TAG, "mLandscape = " + mLandscape);
        mLandscape = landscape;
        if (mLandscape) {
            // The sensor orientation constants need API level 9, so older devices keep their
            // default orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // ** baseUrl
        if (baseUrl != null && baseUrl.length() > 0) {
            mBaseUrl = baseUrl;
        }

        // ** succUrl
        if (succUrl != null && succUrl.length() > 0) {
            mSuccUrl = succUrl;
        }
        // ** errorUrl
        if (errUrl != null && errUrl.length() > 0) {
            mErrorUrl = errUrl;
        }

        mHelper.setUrl(null, mErrorUrl, mSuccUrl);
    }

    /**
     * Parses the item JSON first; on JSONException it reports PARAMETER_INVALIDATE and returns
     * before any URL or post data is set.
     */
    private void purchase(long transactionId, String item_cardInfo) {

        setPortraitView();
        ItemInfomation.True itemInfo;

        try {
            itemInfo = new ItemInfomation().new True(item_cardInfo);
        } catch (JSONException e) {
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        // This must come before purchaseWithPostData, because it fills mBaseUrl and gives the
        // helper its success and error URLs.
        setOptionalConfiguration(itemInfo.getBaseUrl(), itemInfo.getSuccUrl(), itemInfo.getErrorUrl(), itemInfo.getNotifyUrl(), itemInfo.isLandscape());

        mDeviceId = DeviceManager.getDeviceInfo(TrueIAP.this).getDeviceUDID();
        productId = itemInfo.getProductId();

        IAP.logIAP(TAG, "GO AppID : " + applicationId);
        // The secret is masked in the log while the other post values are written as they are.
        IAP.logIAP(TAG, "GO EncryptSecret : ***");
        IAP.logIAP(TAG, "GO DeviceID : " + mDeviceId);
        IAP.logIAP(TAG, "GO MobileAccountID : " + itemInfo.getUserId());
        IAP.logIAP(TAG, "GO Price : " + itemInfo.getAmount());
        IAP.logIAP(TAG, "GO Order_ID : " + Long.toString(transactionId));

        // The keys are the form field names posted to mBaseUrl. EncryptSecret carries the item's
        // access token, and Order_ID carries the transaction id in decimal, so 42 becomes "42".
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("AppID", applicationId);
        postData.put("EncryptSecret", itemInfo.getAccessToken());
        postData.put("DeviceID", mDeviceId);
        postData.put("MobileAccountID", itemInfo.getUserId());
        postData.put("Price", itemInfo.getAmount());
        postData.put("Order_ID", Long.toString(transactionId));

        mHelper.purchaseWithPostData(mBaseUrl, postData);
    }


    @Override
    protected void onResume() {

        // Requests the orientation chosen from the item again before super.onResume, so returning
        // to the Activity keeps landscape or portrait as configured.
        if (mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else if (!mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        super.onResume();
    }


    @Override
    protected void finalize() throws Throwable {
        IAP.logIAP(TAG, "TrueIAP finalize");
        super.finalize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // The back key is consumed here: PURCHASE_CANCELD is reported with no purchase and the
        // Activity closes. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
     * Persists through DataManager with the application context; these saved records are what
     * getRemainTransactions returns and consumeItems removes.
     */
    final void saveTransaction(Purchase purchase) {
        DataManager.saveTransaction(getApplicationContext(), purchase);
    }

    // ***********************************************
    // IIAP Interface's Methods implements
    // ***********************************************

    @Override
    public StoreType getStoreType() {

        return StoreType.True;
    }

    /**
     * The base64PublicKey argument is stored as applicationId; a null or empty value gives
     * PARAMETER_INVALIDATE instead. The listener is called at once, and context is not used.
     */
    @Override
    public void initialize(Context context, String base64PublicKey, OnInitializeListener listener) {
        IAPResult result;

        if (base64PublicKey == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        } else {
            if (base64PublicKey.length() == 0) {
                result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
            } else {
                applicationId = base64PublicKey;
                result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
            }
        }

        listener.onInitialize(result);
    }

    @Override
    public void getRemainTransactions(Context context, final OnGetRemainTransactionsListener listener) {
        // No store is queried: only the purchases saved locally are returned, always with
        // RESPONSE_OK.
        List<Purchase> outPurchaseList = DataManager.loadTransactions(context);

        listener.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), outPurchaseList);
    }

    @Override
    public void purchase(final Activity activity, long transactionId, String itemType, OnPurchaseListener listener) {

        // This overload is not supported. It reports NO_SUPPORTED_API through IAP.onPurchase, not
        // through the given listener.
        IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
    }

    @Override
    public void purchase(final Activity activity, String orderId, long transactionId, OnPurchaseListener listener) {
        IAPResult errorResult = null;

        try {
            ItemInfomation itemInfo = new ItemInfomation(orderId);
            this.applicationId = itemInfo.getApplicationId();

        } catch (JSONException e) {
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        if (0 == transactionId) {
            errorResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if (applicationId == null || applicationId.length() == 0) {
            errorResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if (orderId == null || orderId.length() == 0) {
            errorResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        if (errorResult != null) {
            IAP.onPurchase(errorResult, null);
        } else {

            // The extra keys must match those read in checkingIntentData ("appid",
            // "transactionId", "itemInfo"); the whole JSON is passed as itemInfo.
            Intent intent = new Intent(activity, TrueIAP.class);
            intent.putExtra("appid", this.applicationId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("itemInfo", orderId);

            activity.startActivity(intent);
        }
    }

    @Override
    public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {
        // Consuming only deletes the local records and always reports RESPONSE_OK.
        DataManager.removeTransactions(context, purchases);

        listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
    }

    /**
     * Callbacks reach the Activity's helper and fields only through the iap reference, since this
     * nested class is static.
     */
    static class HelperListener implements WvHelperListener {

        final TrueIAP iap;

        HelperListener(TrueIAP iap) {
            this.iap = iap;
        }

        @Override
        public void onInitialize(WvHelperResponse response, String url) {

            IAP.logIAP("TrueIAP", "Payment init " + response.getResponse() + "|" + response.getMessage());

            // Adds the helper view at full size over the layout once the helper reports
            // initialization.
            iap.addContentView(iap.mHelper, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * 결제 실패에 대한 처리 구현
         */
        @Override
        public void onPaymentError(WvHelperResponse response, String url) {

            IAP.logIAP("TrueIAP", "Payment Error " + response.getResponse() + "|" + response.getMessage());
            // The helper is disposed before the result is reported and the Activity closes.
            iap.mHelper.dispose();

            IAPResult result;
            // A cancel maps to PURCHASE_CANCELD; any other response becomes MARKET_ERROR with a
            // description taken from the URL.
            if (response == WvHelperResponse.PAYMENT_CANCEL) {
                result = new IAPResult(IAPResponse.PURCHASE_CANCELD);
            } else {
                String errorCode = "";
                String desc = "market error.";
                url = url == null ? "" : url;
                // The code runs from just after the first '=' to one character before "backURL",
                // or to the end. For "x?code=E01&backURL=y", start is 6 and stop is 11, so
                // substring(7, 10) is "E01", which is then URL-decoded into desc. With no '='
                // after index 0, or if decoding throws, desc stays "market error.".
                int start = url.indexOf("=");
                int stop = url.indexOf("backURL");
                if (start > 0) {
                    int code_start = start + 1;
                    int code_stop = stop < 0 ? url.length() : stop - 1;
                    errorCode = url.substring(code_start, code_stop);
                    try {
                        desc = URLDecoder.decode(errorCode, "utf-8");
                    } catch (Exception e) {
                    }
                }
                result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), desc);
            }

            IAP.onPurchase(result, null);

            //로딩창 종료
            iap.onBackPressed();
        }


        /**
         * 결제 성공에 대한 처리 구현
         */
        @Override
        public void onPaymentComplete(WvHelperResponse response, String url) {

            // purchase stays null unless the code equals TDP_CODE_SUCC, so every other outcome
            // reports a result without a purchase.
            PurchaseImpl purchase = null;

            IAP.logIAP("TrueIAP", "Payment Complete " + response.getResponse() + "|" + response.getMessage());
            iap.mHelper.dispose();

            String errorCode = null;
            String desc = "";
            // The code sits between "code=" and "&description=", or runs to the end. For
            // "r?code=200&description=ok&reference=9", start is 2, code_start is 7 and stop is 10,
            // so errorCode is "200", which means success.
            int start = url.indexOf("code=");
            int stop = url.indexOf("&description=");

            // MARKET_ERROR is the default; it stays when no code is found, or when the code is not
            // a success and no "&reference=" follows.
            IAPResult result = new IAPResult(IAPResponse.MARKET_ERROR);

            if (start > 0) {
                int code_start = start + "code=".length();
                errorCode = url.substring(code_start, stop < 0 ? url.length() : stop);
                result = new IAPResult(IAPResponse.MARKET_ERROR);
            }

            if (errorCode != null) {

                if (errorCode.equalsIgnoreCase(TrueIAP.TDP_CODE_SUCC)) {

                    result = new IAPResult(IAPResponse.RESPONSE_OK);

                    // The transaction id in decimal also serves as the order id text of the
                    // Purchase.
                    String orderIdText = String.valueOf(iap.transactionId);
                    ItemInfomation.True itemInfo = null;
                    try {
                        // The item JSON is parsed again because the object built in purchase was
                        // not kept.
                        itemInfo = new ItemInfomation().new True(iap.itemInfo);
                    } catch (JSONException e) {
                        result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
                        IAP.onPurchase(result, null);
                        //로딩창 종료
                        iap.onBackPressed();
                        return;
                    }
                    // The signature input is app id, access token, user id, amount and product id,
                    // joined with no separators and passed to Utility.generateMD5Encoding;
                    // changing this order changes the signature.
                    StringBuilder sb = new StringBuilder();
                    sb.append(iap.applicationId);
                    sb.append(itemInfo.getAccessToken());
                    sb.append(itemInfo.getUserId());
                    sb.append(itemInfo.getAmount());
                    sb.append(iap.productId);

                    String signature = Utility.generateMD5Encoding(sb.toString());

                    // The Purchase is saved before IAP.onPurchase runs, so it is already in local
                    // storage when the caller is notified.
                    purchase = new PurchaseImpl(iap.getStoreType().getType(), iap.applicationId, iap.transactionId, iap.productId, orderIdText, iap.itemInfo, signature);

                    iap.saveTransaction(purchase);
                } else {
                    // The failure text runs from just after "&description=" up to "&reference=".
                    // For "r?code=500&description=Bad%20card&reference=7" it decodes to "Bad
                    // card"; if decoding throws, desc stays empty.
                    int refStart = url.indexOf("&reference=");
                    if (refStart > 0) {
                        int start2 = stop + "&description=".length();
                        desc = "";
                        try {
                            desc = URLDecoder.decode(url.substring(start2, refStart), "utf-8");
                        } catch (Exception e) {
                        }
                        result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), desc);
                    }
                }
            }

            IAP.onPurchase(result, purchase);

            //로딩창 종료
            iap.onBackPressed();
        }

        @Override
        public void onPaymentFinish(WvHelperResponse response, String url) {
            // Only logs; the outcome is handled in onPaymentError and onPaymentComplete.
            IAP.logIAP("TrueIAP", "Payment Finished " + response.getResponse() + "|" + response.getMessage());
        }
    }

    /**
     * Maps a short name to a default payment URL; setOptionalConfiguration looks each one up by
     * that name.
     */
    public enum TruePayUri {

        PAY_SELECT("Select","http://charging.example/MobileCharging/ProfileAuthen.aspx"),	// 기본 URL
        PAY_SUCCESS("Success","http://charging.example/TDCM_Moblie_Charging/Recieved_from_TDCM.aspx"), // 서버 URL
        PAY_ERROR("Error","http://maoc.truelife.com/ccgw_wap/instruction.php");

        private String name;
        private String uri;

        private TruePayUri(String name, String uri){
            this.name = name;
            this.uri = uri;
        }

        public String getName(){
            return name;
        }

        public String getUri(){
            return uri;
        }

        /**
         * Matches the argument against each constant's name, not its URL. An unknown name returns
         * the text "UnKnown Error" instead of null.
         */
        public static String getUri(String uri){
            for(TruePayUri type : TruePayUri.values()){
                if(type.getName().equals(uri)){
                    return type.getUri();
                }
            }

            return "UnKnown Error";
        }

    }

}
