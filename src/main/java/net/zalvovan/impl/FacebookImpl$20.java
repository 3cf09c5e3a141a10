/*
 * Fails the inviters request with code 196609 because the session is null or not opened; it passes
 * null profiles and shares this code with the missing game token case.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$RequestInvitersListener;
import net.zalvovan.Result;

class FacebookImpl$20
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Facebook$RequestInvitersListener requestInvitersListener;

	FacebookImpl$20(FacebookImpl facebookImpl, Facebook$RequestInvitersListener requestInvitersListener)
	{
		this.facebookImpl = facebookImpl;
		this.requestInvitersListener = requestInvitersListener;
	}

	public void run()
	{
		Result result = new Result(196609, "Facebook session is null or not opened");
		requestInvitersListener.onReceived(result, null);
	}
}
