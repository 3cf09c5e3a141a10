/*
 * Runs a purchase through the NMIAPActivity base class. The itemInfo purchase overload starts a
 * new NMPayIAP activity with the appid, transactionId and itemInfo extras; its onCreate checks
 * them, initializes the base class, builds a ProtocolInformation from the item info and hands it
 * to super.purchase with an NMPayPurchaseListener. That listener saves and reports the outcome and
 * finishes the activity, reading applicationId and transactionId and calling saveTransaction,
 * which is why those members are package-private.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.zalvovan.m.billing.neptune.impl.NMIAPActivity;
import net.zalvovan.m.billing.neptune.protocol.ProtocolInformation;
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
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

/**
 *  NMPay 인앱젼용 클래스.
 */
public class NMPayIAP extends NMIAPActivity implements IIAP {
	private static final String TAG = "NMPayIAP";
	
	/**
	 * Created per purchase and bound to this activity, which it finishes once the result arrives.
	 */
	private NMPayPurchaseListener mNMPayPurchaseListener;
	
	/**
	 * Read by NMPayPurchaseListener when it builds the saved purchase.
	 */
	long transactionId;
	String applicationId;
	private String itemInfo;
	
    /** 
     * NMPay 결제 정보 신뢰성 여부 검사하는 함수.
     * 
     *  @param extra Bundle object
     *  @return boolean value. 
     */
	private boolean checkingIntentData(Bundle extra) {
		boolean bRet = false;
		
		applicationId = extra.getString("appid");
		transactionId = extra.getLong("transactionId");
		itemInfo = extra.getString("itemInfo");
		
		// Only the application id and item info are required; the transaction id is copied but not
		// checked for 0.
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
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
		IAP.logIAP(TAG, "NMPayIAP onCreate");
		super.onCreate(savedInstanceState);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Any failed check reports PARAMETER_INVALIDATE with a null purchase.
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
     * 실제 결제를 시작하는 함수.
     * 
     */
	private void purchase(String itemInfo) {
		ProtocolInformation pi = null;
		
		mNMPayPurchaseListener = new NMPayPurchaseListener(this);
		// A failed base-class initialization reports INITIALIZE_FAIL and closes before the item
		// info is parsed.
		if (!initializeIAP(applicationId, IAP.getDebuggable())) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
			
			onBackPressed();
			return;
		}
		
		try {
			ItemInfomation tmpinfo = new ItemInfomation();
			// NMPay is an inner class of ItemInfomation, so it is built from a throwaway outer
			// instance.
			ItemInfomation.NMPay nmpay = tmpinfo.new NMPay(itemInfo);
			
			pi = new ProtocolInformation();
			pi.setLocale(nmpay.getLocale());
			pi.setProductId(nmpay.getProductId());
			// The transaction id comes from the extras, while every other field comes from the
			// parsed NMPay data.
			pi.setTransactionId(transactionId);
			pi.setAccountSeq(nmpay.getAccountSeq());
			pi.setChannelSiteCd(nmpay.getChannelSiteCode());
			pi.setChannelSiteId(nmpay.getChannelSiteId());
			pi.setLandscape(nmpay.isLandscape());
			pi.setFlashback(nmpay.isFlashback());
			
			// The result is delivered later to mNMPayPurchaseListener.onPurchase rather than
			// returned here.
			super.purchase(transactionId, pi, mNMPayPurchaseListener);
		} catch (JSONException e) {
			// Malformed item info reports PARAMETER_INVALIDATE and closes the activity.
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
		
	}
	
	@Override
	public StoreType getStoreType() {
		return StoreType.NMPay;
	}

	@Override
	public void initialize(Context context, String applicationId, final OnInitializeListener listener) {
		IAPResult result = null;
		
		if (null == applicationId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else {
			if (applicationId.length() == 0) {
				result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			} else {
				this.applicationId = applicationId;

				// When the inherited isFlashbackTransaction check is true for this id,
				// PAYMENT_CONTINUE is reported instead of RESPONSE_OK.
				result = (isFlashbackTransaction(context, applicationId)) ? new IAPResult(IAPResult.IAPResponse.PAYMENT_CONTINUE) : new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			}
		}

		listener.onInitialize(result);
		
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		List<Purchase> purchases = DataManager.loadTransactions(context);
		
		listener.onGetRemainTransactions(result, purchases);
	}

	@Override
	public void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener) {
		// Always NO_SUPPORTED_API; purchases go through the itemInfo overload.
		IAPResult result = new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API);
		IAP.onPurchase(result, null);
	}
	
	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
		Intent intent = new Intent(activity, NMPayIAP.class);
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
		
		// Values are passed unchecked here; the started activity validates appid and itemInfo in
		// checkingIntentData.
		intent.putExtra("appid", applicationId);
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("itemInfo", itemInfo);
		
		activity.startActivity(intent);
	}
	
	/**
     * 인터넷 단절 또는 네트워크 오류등의 구매과정에서 어떤 오류가 발행 시 
     * 내부적으로 처리해야 할 트랜잭션 정보를 저장하기 위한 함수.
     */
	final void saveTransaction(Purchase purchase) {
		// Package-private and final so NMPayPurchaseListener can save the purchase through this
		// activity's application context.
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {		
		// Removes the given records and always reports RESPONSE_OK.
		DataManager.removeTransactions(context, purchases);
		listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
	}
	
}
