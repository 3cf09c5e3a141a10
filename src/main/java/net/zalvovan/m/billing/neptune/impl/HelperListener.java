/*
 * Turns the web payment helper's callbacks into NMIAPResult values for the activity's purchase
 * listener. When the helper starts, its view is laid over the activity. An error or a completed
 * payment disposes the helper, calls DataManager.getTransactions for the activity's application
 * id, and then reports to the listener. A completed payment counts only if the decoded JSON
 * carries the same transaction and product ids that the activity stored when the purchase began.
 * Decode, parse and mismatch failures all end in EXCEPTION_OCCURE with a null purchase.
 */
package net.zalvovan.m.billing.neptune.impl;

import android.widget.LinearLayout;

import java.net.URLDecoder;

import net.zalvovan.m.billing.neptune.helper.DataManager;
import net.zalvovan.m.billing.neptune.helper.Utility;
import net.zalvovan.m.billing.neptune.helper.WvHelperListener;
import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;

import org.json.JSONObject;

/**
 * Every callback reads the activity's package-private mHelper, ids and mPurchaseListener, so a
 * purchase call must have set them before an error or completion arrives.
 */
class HelperListener implements WvHelperListener {
	final NMIAPActivity activity;
	HelperListener (NMIAPActivity activity) {
		this.activity = activity;
		
	}

	@Override
	public void onInitialize(WvHelperResponse result, String msg) {
		Utility.logIAP("NMIAPActivity", "Payment init " + result.getResponse() + "|" + result.getMessage());
		// MATCH_PARENT in both directions makes the helper cover the empty layout that
		// prepareActivty set as content.
		activity.addContentView(activity.mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onPaymentError(WvHelperResponse result, String msg) {
		Utility.logIAP("NMIAPActivity", "Payment Error " + result.getResponse() + "|" + result.getMessage());
		activity.mHelper.dispose();
		
		NMIAPResult iapResult = null;
		// Only PAYMENT_CANCEL is reported as a cancel; every other helper error becomes
		// MARKET_ERROR.
		if( result == WvHelperResponse.PAYMENT_CANCEL)
			iapResult = new NMIAPResult(NMIAPResult.NMIAPResponse.PURCHASE_CANCELD);
		else
			iapResult = new NMIAPResult(NMIAPResult.NMIAPResponse.MARKET_ERROR);

		DataManager.getTransactions(NMIAPActivity.mContext, activity.applicationId);
		activity.mPurchaseListener.onPurchase(iapResult, null);
	}

	@Override
	public void onPaymentComplete(WvHelperResponse result, String msg) {
		Utility.logIAP("NMIAPActivity", "Payment Complete " + result.getResponse() + "|" + result.getMessage());
		activity.mHelper.dispose();
		
		NMIAPResult iapResult = null;
		String splited = null;

		DataManager.getTransactions(NMIAPActivity.mContext, activity.applicationId);

		// payment result is the URL-encoded value after the first '='
		splited = msg.substring(msg.indexOf('=') + 1, msg.length());
		// Without an '=' in msg, indexOf returns -1 and the whole message is used; "r=%7B%7D"
		// yields "%7B%7D", which decodes to "{}".
		Utility.logIAP("NMIAPActivity", "Payment encoding : " + splited);
		
		String decoded = "";
		try {
					// Percent-escapes are decoded as UTF-8 and '+' becomes a space; a failure is
					// reported at once with no purchase.
					decoded = URLDecoder.decode(splited, "utf-8");
		} catch (Exception e) {
			iapResult = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);
			activity.mPurchaseListener.onPurchase(iapResult, null);
			return;
		}
		
		String dispaly = "";
		NMIAPPurchase iapPurchase = null;
		try {
			JSONObject json = new JSONObject(decoded);
			// A missing transactionId gives optString's empty string, which makes parseLong throw;
			// the catch below reports that as EXCEPTION_OCCURE.
			long s_tid = Long.parseLong(json.optString("transactionId"));
			String s_pid = json.optString("productId");
			// The transaction id must match exactly, but the product id ignores case: stored
			// 42/"ItemA" accepts 42/"itema" and rejects 43/"ItemA".
			if(!(activity.transactionId == s_tid && activity.productId.equalsIgnoreCase(s_pid))) {
				iapResult = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);
				activity.mPurchaseListener.onPurchase(iapResult, null);
				return;
			}
			// optDouble yields NaN when amount is absent, and the purchase still succeeds with
			// that price.
			double price = json.optDouble("amount");
			String signature = json.optString("signature");
			String Tidonmarket = json.optString("transactionIdOnMarket");

			// The activity's ids are used; after the check above they equal the JSON ones up to
			// product-id case.
			iapPurchase = new NMIAPPurchase(activity.transactionId, activity.productId, price, Tidonmarket, signature);
			iapResult = new NMIAPResult(NMIAPResult.NMIAPResponse.RESPONSE_OK);
			
			dispaly = json.optString("displaymsg");
			
		} catch (Exception e) {
			iapResult = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);
			activity.mPurchaseListener.onPurchase(iapResult, null);
			return;
		}
		
		// The listener hears of success before the toast shows displaymsg, which is empty when the
		// key is absent.
		activity.mPurchaseListener.onPurchase(iapResult, iapPurchase);
		Utility.showToast(activity, dispaly);
	}

	@Override
	public void onPaymentFinish(WvHelperResponse result, String msg) {
		// Only logs; the listener is not called here.
		Utility.logIAP("NMIAPActivity", "Payment Finished " + result.getResponse() + "|" + result.getMessage());
	}
}
