/*
 * Exposes methods that page script calls to request work from the app. WebView runs such calls off
 * the main thread, so each method posts its work to a Handler made on the activity's thread while
 * prepareActivty builds the bridge. The methods read and change the activity's package-private
 * fields. Closing the page reports a result and finishes the activity. Starting a phone call saves
 * the transaction through DataManager before the dialer opens.
 */
package net.zalvovan.m.billing.neptune.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import net.zalvovan.m.billing.neptune.helper.DataManager;
import net.zalvovan.m.billing.neptune.helper.Utility;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;

public class PaymentBridge {
	final NMIAPActivity activity;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so every posted
	 * Runnable runs on the activity's UI thread.
	 */
	private final Handler handler;
	Context mContext;
	
	
	PaymentBridge(NMIAPActivity activity, Context context){
		this.activity = activity;
		handler = new Handler();
		mContext = context;
	}

	@JavascriptInterface
	public void openPaymentBrowser(final String url){
		handler.post(new Runnable() {
			public void run() {
				Utility.logIAP("NMIAPActivity", "openPaymentBrowser : " + url);
				
				Intent intent = new Intent(mContext, NMNoticeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("url", url);
				intent.putExtra("landscape", activity.mLandscape);
				activity.startActivity(intent);
			}
		});
		return;
	}


	@JavascriptInterface
	public void closePaymentBrowser(String errcode, String errorMsg){
		final String errCode = errcode;
		final String errorMessage = errorMsg;
		handler.post(new Runnable() {
			public void run() {
				Utility.logIAP("NMIAPActivity", "closePaymentBrowser : " + errCode + " | " + errorMessage);
				NMIAPResult iapResult = null;
				try {
					// A numeric code keeps the page's own message; a code such as "abc" falls back
					// to MARKET_ERROR.
					iapResult = new NMIAPResult(Integer.parseInt(errCode), errorMessage);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					iapResult = new NMIAPResult(NMIAPResult.NMIAPResponse.MARKET_ERROR);
				}
				DataManager.getTransactions(mContext, activity.applicationId);
				
				activity.mPurchaseListener.onPurchase(iapResult, null);
				// The activity finishes only after the listener has been told.
				activity.finish();
			}
		});
		return;
	}

	@JavascriptInterface
	public void requestPhoneNumber() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// Both permissions must be granted; otherwise the method returns silently and
					// the page gets no phone-number callback.
					if(!activity.checkPermission(Manifest.permission.CALL_PHONE) || !activity.checkPermission(Manifest.permission.READ_SMS)){
						Utility.logIAP("NMIAPActivity", "READ_SMS & READ_PHONE_STATE permission not allowed");
						return;
					}
					Utility.logIAP("NMIAPActivity", "requestPhoneNumber");
					activity.deliverMobilePhoneNumber();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void requestDeviceType() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Utility.logIAP("NMIAPActivity", "requestDeviceType");

				try {
					activity.deliverMobileDeviceType();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void requestSMS(final String sender) {
		final String catchSender = sender;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Without RECEIVE_SMS the sender is not registered, so no auth code will be
					// forwarded.
					if(!activity.checkPermission(Manifest.permission.RECEIVE_SMS)){
						Utility.logIAP("NMIAPActivity", "RECEIVE_SMS permission not allowed");
						return;
					}
					Utility.logIAP("NMIAPActivity", "requestSMS : " + catchSender);
					// The receiver watches for this sender; the matching text reaches the page
					// through deliverMobileAuthNumber.
					if(activity.mReceiver != null)
						activity.mReceiver.addCatchSender(catchSender);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void requestChangeLoadingMsg(final String txt) {
		final String msg = txt;
		handler.post(new Runnable() {

			@Override
			public void run() {
				Utility.logIAP("NMIAPActivity", "requestChangeLoadingMsg : " + msg);

				try {
					activity.mHelper.changeLodingDisplayMsg(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void requestPhoneCall(String phoneNumber, String productId, String data, String expireMinute){
		final String pnumber = phoneNumber;
		final String pid = productId;
		final String payload = data;
		final String expire = expireMinute;
		handler.post(new Runnable() {

			@Override
			public void run() {
				Utility.logIAP("NMIAPActivity", "requestPhoneCall : " + pnumber + "|" + activity.transactionId  +"|" + 
						pid +"|" + payload +"|" + expire );

				try {
					// The transaction is saved before the permission check, so it is stored even
					// when no dialer opens. A non-numeric expire throws before saving, and the
					// outer catch absorbs it.
					DataManager.saveTransaction(mContext, activity.applicationId, activity.transactionId, pid, payload, Integer.parseInt(expire));

					if(!activity.checkPermission(Manifest.permission.CALL_PHONE)){
						Utility.logIAP("NMIAPActivity", "CALL_PHONE permission not allowed");
						Utility.showToast(activity, "통화를 위해 전화 걸기 및 관리 작업 수행 권한이 필요합니다.");
						return;
					}
					try {
					      // ACTION_DIAL opens the dialer with the number filled in; the user still
					      // has to place the call.
					      Intent intent = new Intent(Intent.ACTION_DIAL);
					      intent.setData(Uri.fromParts("tel", pnumber, null));
					      activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}}}
		);
	}

}
