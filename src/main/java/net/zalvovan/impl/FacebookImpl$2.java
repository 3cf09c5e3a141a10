/*
 * Fails a my-profile request with code 196611 "Facebook SDK not found", giving the profile
 * listener null in place of profile data.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$RequestMyProfileListener;
import net.zalvovan.Result;

class FacebookImpl$2
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Facebook$RequestMyProfileListener requestMyProfileListener;

	FacebookImpl$2(FacebookImpl facebookImpl, Facebook$RequestMyProfileListener requestMyProfileListener)
	{
		this.facebookImpl = facebookImpl;
		this.requestMyProfileListener = requestMyProfileListener;
	}

	public void run()
	{
		Result result = new Result(196611, "Facebook SDK not found");
		requestMyProfileListener.onReceived(result, null);
	}
}
