package net.zalvovan.m.billing.neptune.helper;

public interface SmsReceiverListener {
	public void onReceive(String sender, String smsText);
}
