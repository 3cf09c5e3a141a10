/*
 * Turns a result from the NMIAPActivity purchase flow into an IAPResult and PurchaseImpl, saves
 * successful purchases through the owning NMPayIAP, reports through IAP.onPurchase and then
 * finishes that activity.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import net.zalvovan.m.billing.neptune.listener.OnNMIAPListener;
import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.json.JSONException;

class NMPayPurchaseListener implements OnNMIAPListener {
	
	final NMPayIAP nmPayIAP;
	
	NMPayPurchaseListener(NMPayIAP nmPayIAP){
		this.nmPayIAP = nmPayIAP;
	}
	
	@Override
	public void onPurchase(NMIAPResult result, NMIAPPurchase purchase) {
		PurchaseImpl pi = null;
		
		IAPResult iapResult = null;
		
		// Success is judged by comparing int response codes; any other code becomes MARKET_ERROR's
		// code with the market message, and pi stays null.
		if (result.getResponse() == NMIAPResult.NMIAPResponse.RESPONSE_OK.getResponse()) {
			
			String orderDetail = "";
			iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
	        
	        // If serialization fails, orderDetail stays empty and the purchase is still saved.
	        try {
				orderDetail = NMIAPPurchase.getJSONObject(purchase).toString();
			} catch (JSONException e) {
				// THIS CASE WILL NOT HAPPEN.
			}
	        
			// The market's transaction id becomes developerPayload and the serialized purchase the
			// signature; application and transaction ids come from the activity.
			pi = new PurchaseImpl(
					nmPayIAP.getStoreType().getType(),
					nmPayIAP.applicationId, // applicationId
					nmPayIAP.transactionId, // transactionId
					purchase.getProductId(),					// productId
					purchase.getTransactionIdOnMarket(),	// developerPayload
					orderDetail,	// signature
					purchase.getSignature()
				);
			nmPayIAP.saveTransaction(pi);
		} else {
			iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), result.getMessage());
		}
		
		IAP.onPurchase(iapResult, pi);
		
		// Runs after failures as well as successes.
		nmPayIAP.finish();
	}

}
