/*
 * Runs an in-app purchase through the MOLPayment wallet library, and works both as the store
 * adapter and as a short-lived Activity. The adapter's purchase method reads the application id
 * from the item JSON and checks the inputs. It then starts a separate instance of this class,
 * passing appid, transactionId and itemInfo as extras. That instance validates the extras, parses
 * the wallet item and calls walletPay. On result A10000 it calls paymentQuery, which cross-checks
 * the reference id and amount before saving the purchase through DataManager. Outcomes go to
 * IAP.onPurchase, not to the passed listener.
 */
package net.zalvovan.m.billing.raven.impl.tw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalbenex.payment.MOLPayment;
import com.jalbenex.payment.PaymentListener;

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
import org.json.JSONObject;

public class MOLWalletIAP extends Activity implements IIAP {

	private static final String TAG = "MOLWalletIAP";
	/**
	 * In the adapter object this is set by initialize or purchase. In the launched Activity it
	 * comes from the appid extra. The two are different instances, so values cross only through
	 * Intent extras.
	 */
	String applicationId;
	/**
	 * Used as the referenceId sent to the wallet, and compared against the referenceId in the
	 * query response.
	 */
	long transactionId;
	private String itemInfo;
	private String accessToken;
	String itemId;
	/**
	 * Parsed from the item's amount string in purchase. paymentQuery compares it with the amount
	 * the query returns.
	 */
	int amount;

	/**
	 * Copies the three extras into fields. Returns true only when appid is non-empty,
	 * transactionId is non-zero and itemInfo is non-empty. getLong yields 0 for a missing key, so
	 * a missing transactionId also fails. The do/while(false) lets each failed check log and break
	 * out to return false.
	 */
	private boolean checkingIntentData(Bundle bundle) {
		boolean ok = false;
		applicationId = bundle.getString("appid");
		transactionId = bundle.getLong("transactionId");
		itemInfo = bundle.getString("itemInfo");

		do {
			if (applicationId == null || applicationId.length() == 0) {
				IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
				break;
			}

			if (0L == transactionId) {
				IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
				break;
			}

			if (itemInfo == null || itemInfo.length() == 0) {
				IAP.logIAP(TAG, "ProductInfo is empty. Close this Activity.");
				break;
			}

			ok = true;

		} while (false);

		return ok;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "MOLWalletIAP onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Both failed validation and a missing extras bundle report PARAMETER_INVALIDATE with
			// no purchase. The screen is then left without contacting the wallet.
			if (checkingIntentData(bundle) == false) {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				this.onBackPressed();
				return;
			}
			purchase(itemInfo);
		} else {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			this.onBackPressed();
		}
	}

	private void purchase(String itemInfo) {
		ItemInfomation.MOLWallet info = null;
		try {
			// MOLWallet is an inner class, so it needs an enclosing ItemInfomation instance. A
			// parse failure reports EXCEPTION_OCCURE and finishes.
			info = new ItemInfomation().new MOLWallet(itemInfo);
		} catch (JSONException e) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
			finish();
			return;
		}

		accessToken = info.getAccessToken();
		itemId = info.getProductId();
		// Kept in a field for the later comparison in paymentQuery; for example, an amount string
		// "300" becomes 300.
		amount = Integer.parseInt(info.getAmount());
		MOLPayment molPayment = new MOLPayment(this, // current Activity
				accessToken, // Access Token
				applicationId); // Application ID


		Bundle bundle = new Bundle();
		// The transaction id is sent as a decimal string, so 1234 becomes "1234". paymentQuery
		// later parses it back for comparison.
		bundle.putString("referenceId", Long.toString(transactionId));
		bundle.putInt("amount", amount);
		bundle.putString("currencyCode", info.getCurrencyCode());
		bundle.putString("description", itemId);
		bundle.putString("customerId", info.getUserNo());

		try {
			molPayment.walletPay(this, bundle, new PaymentListener() {

				@Override
				public void onBack(int requestCode, Bundle result) {
					IAP.logIAP(TAG, "pay response : " + result.toString());

					String resultCode = result.getString("result");
					// Only result A10000, compared case-insensitively, moves on to paymentQuery.
					// Any other code is reported as MARKET_ERROR, with the code and resultInfo
					// joined by " : ".
					if (resultCode.equalsIgnoreCase("A10000")) {
						paymentQuery();
					} else {
						IAPResult iapResult = new IAPResult(
								IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
								resultCode + " : " + result.getString("resultInfo"));
						IAP.onPurchase(iapResult, null);
						finish();
					}
				}
			});
		} catch (Exception e1) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
			finish();
		}
	}

	/*
	 * Queries the payment result of the current transaction and reports the purchase.
	 */
	final void paymentQuery() {

		// A new MOLPayment is built from the accessToken and applicationId stored by purchase, so
		// purchase must have run first on this instance.
		MOLPayment molPayment = new MOLPayment(this, // current Activity
											   accessToken, // Access Token
											   applicationId); // Application ID

		Bundle bundle = new Bundle();
		bundle.putString("referenceId", Long.toString(transactionId));

		try {
			molPayment.paymentQuery(this, bundle, new PaymentListener() {
				@Override
				public void onBack(int requestCode, Bundle result) {
					IAP.logIAP(TAG, "query response : " + result.toString());

					PurchaseImpl purchase = null;

					String resultCode = result.getString("result");

					IAPResult iapResult;

					if (resultCode.equalsIgnoreCase("A10000")) {
						String paymentId = result.getString("paymentId");
						String referenceId = result.getString("referenceId");
						int amount = result.getInt("amount");

						// Success is accepted only if three things hold: the returned referenceId
						// parses to this transactionId, the amount equals the stored amount, and
						// paymentId is non-empty. For example, reference "1234" with amount 300
						// matches transactionId 1234 and amount 300. Any mismatch reports
						// PARAMETER_INVALIDATE with no purchase.
						if (Long.parseLong(referenceId) == transactionId && MOLWalletIAP.this.amount == amount && paymentId != null && paymentId.length() > 0) {
							iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
							purchase = new PurchaseImpl(getStoreType().getType(), applicationId,
									transactionId, itemId, paymentId, makePurchaseData(result), "");
							// Saved before it is reported, so getRemainTransactions can list it
							// until consumeItems removes it.
							saveTransaction(purchase);
						} else {
							iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
						}
					} else {
						iapResult = new IAPResult(
								IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
								resultCode + " : " + result.getString("resultInfo"));
					}
					// purchase is non-null only on the fully verified path.
					IAP.onPurchase(iapResult, purchase);
					finish();
				}
			}, false);

		} catch (Exception e1) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
			finish();
		}
	}

	/*
	 * Serializes every entry of the payment result bundle into a JSON string.
	 */
	final String makePurchaseData(Bundle bundle) {
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {
			try {
				// JSONObject.put throws for values such as non-finite doubles. Those keys are
				// dropped and the remaining keys are kept.
				json.put(key, bundle.get(key));
			} catch (JSONException ignored) {}
		}
		IAP.logIAP(TAG, "pay json : " + json.toString());

		return json.toString();
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.MOLWallet;
	}

	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAPResult result = null;
		do {
			// Both null and empty ids yield PARAMETER_INVALIDATE and leave the stored
			// applicationId unchanged. The listener is called in every case.
			if (applicationId == null) {
				result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
				break;
			}

			if (applicationId.length() == 0) {
				result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
				break;
			}
			this.applicationId = applicationId;
			result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		} while (false);

		// Test mode is switched on whenever IAP reports debuggable, even if the id was invalid.
		// Nothing here turns it back off.
		if (IAP.getDebuggable()) {
			MOLPayment.setTestMode(true);
		}

		listener.onInitialize(result);
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {

		// Reports RESPONSE_OK with whatever DataManager has stored locally, without any wallet
		// call.
		List<Purchase> transactions = DataManager.loadTransactions(context);

		listener.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), transactions);
	}

	@Override
	public void consumeItems(Context context, List items, OnConsumeItemsListener listener) {
		// Consuming only deletes the given purchases from local storage, and always reports
		// RESPONSE_OK.
		DataManager.removeTransactions(context, items);
		listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));

	}

	@Override
	public void purchase(Activity activity, long transactionID, String itemInfo,
			OnPurchaseListener listener) {
		// The overload that takes the transaction id first is unsupported. It reports
		// NO_SUPPORTED_API through IAP.onPurchase and never calls the listener.
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
	}

	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId,
			OnPurchaseListener listener) {

		try {
			// The application id comes from the item JSON and overwrites any id set by initialize.
			// Malformed JSON reports PARAMETER_INVALIDATE.
			ItemInfomation info = new ItemInfomation(itemInfo);
			applicationId = info.getApplicationId();
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}

		IAPResult resultParam = null;
		do {
			if (0L == transactionId) {
				resultParam = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
				break;
			}

			if (applicationId == null || applicationId.length() == 0) {
				resultParam = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
				break;
			}

			if (itemInfo == null || itemInfo.length() == 0) {
				resultParam = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
				break;
			}

		} while (false);

		if (resultParam != null) {
			IAP.onPurchase(resultParam, null);
			return;
		}

		// Launches this same class as an Activity. The extra keys must match the ones
		// checkingIntentData reads back.
		Intent intent = new Intent(activity, MOLWalletIAP.class);
		intent.putExtra("appid", applicationId);
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("itemInfo", itemInfo);
		activity.startActivity(intent);
	}

	final void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}
}
