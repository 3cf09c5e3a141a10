/*
 * Tells the inviters listener, with code 196611, that the Facebook SDK was not found; the profile
 * list is null, whereas the invite failures send an empty list.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$RequestInvitersListener;
import net.zalvovan.Result;

class FacebookImpl$18
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Facebook$RequestInvitersListener requestInvitersListener;

	FacebookImpl$18(FacebookImpl facebookImpl, Facebook$RequestInvitersListener requestInvitersListener)
	{
		this.facebookImpl = facebookImpl;
		this.requestInvitersListener = requestInvitersListener;
	}

	public void run()
	{
		Result result = new Result(196611, "Facebook SDK not found");
		requestInvitersListener.onReceived(result, null);
	}
}
