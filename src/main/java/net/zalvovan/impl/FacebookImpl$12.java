/*
 * Builds a Graph API batch holding one GET of /me/friends for the captured session and starts it
 * asynchronously, so the response goes to the captured callback and not back to run().
 */
package net.zalvovan.impl;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request$Callback;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class FacebookImpl$12
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Session session;
	private final Request$Callback callback;

	FacebookImpl$12(FacebookImpl facebookImpl, Session session, Request$Callback callback)
	{
		this.facebookImpl = facebookImpl;
		this.session = session;
		this.callback = callback;
	}

	public void run()
	{
		Bundle bundle = new Bundle();
		// Asks for up to 5000 friends in a single page.
		bundle.putString("limit", "5000");
		RequestBatch requestBatch = new RequestBatch();
		// The configured timeout is in seconds and the batch expects milliseconds, so a setting of
		// 10 becomes 10000.
		requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
		requestBatch.add(new Request(session, "/me/friends", bundle, HttpMethod.GET, callback));
		requestBatch.executeAsync();
	}
}
