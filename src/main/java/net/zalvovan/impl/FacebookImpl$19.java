/*
 * Reports to the inviters listener, with code 196609, that the game token is null and the sign-in
 * API must be called first; the profile list argument is null.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$RequestInvitersListener;
import net.zalvovan.Result;

class FacebookImpl$19
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Facebook$RequestInvitersListener requestInvitersListener;

	FacebookImpl$19(FacebookImpl facebookImpl, Facebook$RequestInvitersListener requestInvitersListener)
	{
		this.facebookImpl = facebookImpl;
		this.requestInvitersListener = requestInvitersListener;
	}

	public void run()
	{
		Result result = new Result(196609,
				"GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
		requestInvitersListener.onReceived(result, null);
	}
}
