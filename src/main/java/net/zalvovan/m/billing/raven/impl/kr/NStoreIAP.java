/*
 * Activity and IIAP implementation linking the app's billing layer to the store's IAP helper. The
 * purchase() methods validate arguments and start this class as an activity, whose onCreate reads
 * the extras and starts payment; NStoreIAP$1 and NStoreIAP$6 report the outcome through
 * IAP.onPurchase. getRemainTransactions runs NStoreIAP$7, then $4, then $2. consumeItems runs
 * NStoreIAP$8, then $3, $3$1 and $5. Both chains report through IAP's static callbacks. The helper
 * and mContext are static and shared by every instance, while remainList and the purchase fields
 * belong to one instance.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.naver.android.appstore.iap.e;
import com.naver.android.appstore.iap.g;
import com.naver.android.appstore.iap.h;
import com.naver.android.appstore.iap.i;
import com.naver.android.appstore.iap.j;
import com.naver.android.appstore.iap.m;
import com.naver.android.appstore.iap.n;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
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

public class NStoreIAP extends Activity implements IIAP {
	private static final String TAG = "NStore";

	private final static String BASE64_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCZedEonw4Ly+gEIfJCmDLny6Bgds5Lc5tDSDGAhgvYzODwR38I/PBeNmSeEBxcv4az73wpoiCvANM+GQ25j5qBRpnWB0B0GtB6TuRO0xavAZ8fGUic8hVSc8G/lN7s+yq7qYwt8BTnRHO4I0SBTOJPNRIOr6Clg33hsvh3caoQRwIDAQAB";
	/**
	 * Request code passed with the payment call in purchase(); NStoreIAP$1 uses the literal 100,
	 * so the two must change together.
	 */
	private static final int NIAP_REQUEST_CODE = 100;

	/**
	 * Static, so all instances share one helper; getHelper creates it lazily.
	 */
	private static e niapHelper = null;
	/**
	 * Context used to build the helper. onCreate and initialize overwrite it, while
	 * getHelper(Context) fills it only when it is null.
	 */
	static Context mContext = null;

    List remainList = new ArrayList();
    String applicationId, productId;
    long transactionId;

	m onInitializeFinishedListener = new NStoreIAP$1(this);

	h getRemainProductDetailsListener = new NStoreIAP$2(this);

	j getPurchaseListener = new NStoreIAP$3(this);

	i getPurchasesListener = new NStoreIAP$4(this);

	g consumeListener = new NStoreIAP$5(this);

	n requestPaymentListener = new NStoreIAP$6(this);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "NStoreIAP onCreate");

		super.onCreate(savedInstanceState);
		mContext = this;

		// The purchase() methods below put appid, transactionId and pid into the launching intent.
		// A missing bundle or a failed check reports PARAMETER_INVALIDATE and closes the activity
		// before the store is contacted.
		Bundle params = getIntent().getExtras();
		if (params != null) {
			if (checkingIntentData(params)) {
				purchase();
			} else {
				IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
	}

    @Override
    public void onDestroy () {
        super.onDestroy();
        // b() is called on the helper before the field is cleared; clearing it lets a later
        // getHelper call build a new helper from the current mContext.
        if (niapHelper != null) {
			IAP.logIAP(TAG, "release helper");
            niapHelper.b();
            niapHelper = null;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		IAP.logIAP(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (getHelper() == null) return;

		// When the helper's call returns false, the result goes to Activity's own handling; when
		// it returns true, only a log line is written.
		if (!getHelper().a(requestCode, resultCode, data)) {
			IAP.logIAP(TAG, "NIAP Helper does not handle onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			IAP.logIAP(TAG, "NIAP Helper handles onActivityResult");
		}
	}

	final e getHelper()
	{
		// Builds the shared helper from mContext and BASE64_PUBLIC_KEY on first use; later calls
		// return the same object until onDestroy clears it.
		if (niapHelper == null) {
			niapHelper = new e(mContext, BASE64_PUBLIC_KEY);
		}
		return niapHelper;
	}

	final e getHelper(Context context) {
		// An existing mContext is kept. For example, after onCreate stored the activity, a later
		// call with the application context still builds the helper from the activity.
		if (context != null && mContext == null)
			mContext = context;

		if(niapHelper == null) {
			niapHelper = new e(mContext, BASE64_PUBLIC_KEY);
		}
		return niapHelper;
	}


	private boolean checkingIntentData(Bundle param) {
		boolean ret = true;

		applicationId = param.getString("appid");
        // Bundle.getLong returns 0 when the key is absent, which is why 0 is treated as a missing
        // transaction id.
        transactionId = param.getLong("transactionId");
        productId = param.getString("pid");

		// Checks stop at the first failure, so only one reason is logged; the fields are assigned
		// even when a check fails.
		if (null == applicationId || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			ret = false;
		} else if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			ret = false;
		} else if (null == productId || productId.length() == 0) {
			IAP.logIAP(TAG, "Product ID is empty. Close this Activity.");
			ret = false;
		}

		return ret;
	}

	private void purchase() {
		try {
            if (!getHelper().c()) { // initialize the helper first; payment starts once it succeeds
				getHelper().a(onInitializeFinishedListener);
            } else {
                IAP.logIAP(TAG, "start payment_0 : " + productId + ", " + transactionId);
                getHelper().a(NStoreIAP.this, productId, Long.toString(transactionId), NIAP_REQUEST_CODE, requestPaymentListener);
            }

		} catch (Exception e) {
			IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "initialize call fail"), null);
			onBackPressed();
		}
	}

	final void saveTransaction(Purchase add) {
		// Prefers the application context. A null result or a NullPointerException falls back to
		// the static mContext, and the finally block repeats that null fallback.
		Context context = null;
		try {
			context = getApplicationContext();
			if (context == null)
				context = NStoreIAP.mContext;
		} catch (NullPointerException ne) {
			context = NStoreIAP.mContext;

		} finally {
			if (null == context)
				context = NStoreIAP.mContext;
		}

		DataManager.saveTransaction(context, add);
	}

    /**
     * Matching is case-insensitive, e.g. "gem_10" finds a remaining purchase whose product id is
     * "GEM_10". Only the first match is returned, and it is saved through saveTransaction so that
     * later consume lookups by transaction id can find it.
     */
    final Purchase getRemainDataByProductCode(String productCode) {
        Purchase ret = null;
        Iterator<Purchase> i = remainList.iterator();
        while (i.hasNext()) {
            Purchase d = i.next();
            if (d.getProductId().equalsIgnoreCase(productCode)) {
                ret = d;
                saveTransaction(ret);
                break;
            }
        }
        return ret;
    }

	@Override
	public StoreType getStoreType() {
		return StoreType.NStore;
	}

	@Override
	public void initialize(Context context, String appId, OnInitializeListener initializeListener) {
		IAPResult result;
		// A null or empty appId leaves mContext and applicationId unchanged; the listener is
		// called synchronously in every case, so it must not be null.
		if (appId == null) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		else if (appId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		else {
            mContext = context;
			applicationId = appId;
			result = new IAPResult(IAPResponse.RESPONSE_OK);
		}
		initializeListener.onInitialize(result);
	}

	@Override
	public void getRemainTransactions(final Context context, final OnGetRemainTransactionsListener getRemainTransaction) {
		try {
			// Exceptions thrown synchronously here go to the passed listener, while results from
			// NStoreIAP$7 onward go through IAP.onGetRemainTransactions.
			getHelper(context).a(new NStoreIAP$7(this, context));
		} catch (Exception e) {
            getRemainTransaction.onGetRemainTransactions(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
		}
	}

	@Override
	public void purchase(Activity activity, long transactionID, String productCode, OnPurchaseListener onPurchase) {
		IAPResult result = null;
		// Each failed check overwrites result with the same PARAMETER_INVALIDATE, so their order
		// does not change the outcome. applicationId must already be set, by initialize or by the
		// JSON overload.
		if (0 == transactionID) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		if (applicationId == null || applicationId.length() <= 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		if (productCode == null || productCode.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (result != null) {
			IAP.onPurchase(result, null);
		} else {

			// The launched activity is a new object; onCreate copies these extras back into its
			// own fields.
			Intent iap = new Intent(activity, NStoreIAP.class);
			iap.putExtra("appid", applicationId);
			iap.putExtra("transactionId", transactionID);
			iap.putExtra("pid", productCode);
			activity.startActivity(iap);
		}
	}

	@Override
	public void purchase(Activity activity, String strItemInfo, long transactionID, OnPurchaseListener onPurchase) {
		// A JSONException reports PARAMETER_INVALIDATE and returns before any field is changed.
		ItemInfomation itemInfo = null;

		try {
			itemInfo = new ItemInfomation(strItemInfo);

		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}

		// The application id from the item information is used only when none was set, and it then
		// stays in the field for later calls.
		if (applicationId == null || applicationId.length() <= 0) {
			applicationId = itemInfo.getApplicationId();
		}
		String productCode = itemInfo.getProductId();

		IAPResult result = null;
		if (0 == transactionID) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		if (applicationId == null || applicationId.length() <= 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		if (productCode == null || productCode.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (result != null) {
			IAP.onPurchase(result, null);
		} else {

			Intent iap = new Intent(activity, NStoreIAP.class);
			iap.putExtra("appid", applicationId);
			iap.putExtra("transactionId", transactionID);
			iap.putExtra("pid", productCode);
			activity.startActivity(iap);
		}
	}

	@Override
	public void consumeItems(final Context context, final List purchases, final OnConsumeItemsListener onConsumeItemsListener) {
		try {
			// Exceptions thrown while starting are reported through IAP.onConsumeItems; later
			// results come from NStoreIAP$8 and the listeners after it.
			getHelper(context).a(new NStoreIAP$8(this, purchases, context));
		} catch (Exception e) {
			e.printStackTrace();
			IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE));
		}
	}
}
