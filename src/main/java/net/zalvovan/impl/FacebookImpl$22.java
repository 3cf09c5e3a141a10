/*
 * Starts an asynchronous Graph API batch with a single parameterless GET of /me/apprequests for
 * the captured session; the response reaches the captured callback.
 */
package net.zalvovan.impl;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class FacebookImpl$22
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Session session;
	private final Request.Callback callback;

	FacebookImpl$22(FacebookImpl facebookImpl, Session session, Request.Callback callback)
	{
		this.facebookImpl = facebookImpl;
		this.session = session;
		this.callback = callback;
	}

	public void run()
	{
		RequestBatch requestBatch = new RequestBatch();
		// The timeout setting is in seconds and is scaled to the milliseconds the batch expects.
		requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
		requestBatch.add(new Request(session, "/me/apprequests", null, HttpMethod.GET, callback));
		requestBatch.executeAsync();
	}
}
