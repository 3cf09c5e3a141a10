package net.zalvovan.m.billing.neptune.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
	static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	static final String TAG = "SmsReceiver";

	/**
	 * Static, so every instance shares one sender list and the listener set most recently through
	 * the constructor.
	 */
	private static List mSender = null;
	private static SmsReceiverListener mListener = null;

	/**
	 * The no-argument form is what the system uses for a manifest-declared receiver; it keeps any
	 * list already built.
	 */
	public SmsReceiver() {
		if (mSender == null)
			mSender = new ArrayList(10);
	}

	public SmsReceiver(SmsReceiverListener r) {
		if (mSender == null)
			mSender = new ArrayList(10);
		mListener = r;
	}

	public void addCatchSender(String fromAddress) {
		if (fromAddress != null)
			mSender.add(fromAddress);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// check action of intent
		if (intent.getAction().equals(ACTION) == false)
			return;

		// check extras of intent
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;

		// get sms objects
		Object[] dataSet = (Object[]) bundle.get("pdus");
		if (dataSet == null)
			return;

		// A long SMS arrives as several PDUs, each parsed and checked on its own.
		SmsMessage[] smses = new SmsMessage[dataSet.length];

		for (int i = 0; i < dataSet.length; i++) {
			smses[i] = SmsMessage.createFromPdu((byte[]) dataSet[i]);
			Log.d(TAG, "NEW SMS " + i + "th");
			Log.d(TAG,
					"DisplayOriginatingAddress : "
							+ smses[i].getDisplayOriginatingAddress());
			Log.d(TAG, "DisplayMessageBody : "
					+ smses[i].getDisplayMessageBody());
			Log.d(TAG, "EmailBody : " + smses[i].getEmailBody());
			Log.d(TAG, "EmailFrom : " + smses[i].getEmailFrom());
			Log.d(TAG, "OriginatingAddress : " + smses[i].getOriginatingAddress());
			Log.d(TAG, "MessageBody : " + smses[i].getOriginatingAddress());
			Log.d(TAG, "ServiceCenterAddress : "
					+ smses[i].getServiceCenterAddress());
			Log.d(TAG, "TimestampMillis : " + smses[i].getTimestampMillis());
			
			// notify the listener for registered senders
			if ( mSender != null && mListener != null && mSender.size() > 0 ) {
				if ( mSender.contains(smses[i].getDisplayOriginatingAddress()) )
					mListener.onReceive( smses[i].getDisplayOriginatingAddress(), smses[i].getDisplayMessageBody() );
			}
		}

	}
}
