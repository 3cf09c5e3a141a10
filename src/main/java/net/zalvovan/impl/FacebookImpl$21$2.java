/*
 * Posted when the app-requests JSON cannot be parsed; it reports code 196613 with the exception's
 * message and a null profile list, the same code used when the server reply fails to parse.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

import org.json.JSONException;

class FacebookImpl$21$2
		implements Runnable
{
	final FacebookImpl$21 parent;
	private final JSONException e;
	private final Facebook.RequestInvitersListener requestInvitersListener;

	FacebookImpl$21$2(FacebookImpl$21 parent, JSONException e, Facebook.RequestInvitersListener requestInvitersListener)
	{
		this.parent = parent;
		this.e = e;
		this.requestInvitersListener = requestInvitersListener;
	}

	public void run()
	{
		Result result = new Result(196613, e.getMessage());
		requestInvitersListener.onReceived(result, null);
	}
}
