package net.zalvovan.impl;

import com.facebook.Request;
import com.facebook.Response;

import net.zalvovan.Log;

/**
 * Callback for deleting a single request: logs the response and hands it to the listing's callback.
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

	public void onCompleted(Response response)
	{
		Log.d(FacebookImpl.TAG, "facebook " + id + " delete callback" + response);
		parent.deleteCompleted(response);
	}
}
