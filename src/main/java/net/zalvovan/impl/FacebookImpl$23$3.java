package net.zalvovan.impl;

import com.facebook.Request;
import com.facebook.Response;

import net.zalvovan.Log;

/**
 * Callback for deleting a single request, which only logs the response.
 */
class FacebookImpl$23$3
		implements Request.Callback
{
	final FacebookImpl$23 parent;
	private final String id;

	FacebookImpl$23$3(FacebookImpl$23 parent, String id)
	{
		this.parent = parent;
		this.id = id;
	}

	/**
	 * Per-ID results are never passed to the delete listener from this callback.
	 */
	public void onCompleted(Response response)
	{
		Log.d(FacebookImpl.TAG, "facebook " + id + " delete callback" + response);
	}
}
