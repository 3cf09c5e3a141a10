package net.zalvovan.m.billing.raven.network;

/**
 * resultCode is 0 with the response body as message, or else the HTTP status (-1 when no answer
 * came) with the error text.
 */
public interface NetworkCallback {
	public void onReceive(int resultCode, String message);
}
