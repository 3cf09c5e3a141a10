/*
 * Posted when /me/apprequests holds no requests; it logs the inviter-list call and reports success
 * with an empty profile list, so callers see no inviters instead of an error or null.
 */
package net.zalvovan.impl;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$21$1
		implements Runnable
{
	final FacebookImpl$21 parent;
	private final Facebook.RequestInvitersListener requestInvitersListener;

	FacebookImpl$21$1(FacebookImpl$21 parent, Facebook.RequestInvitersListener requestInvitersListener)
	{
		this.parent = parent;
		this.requestInvitersListener = requestInvitersListener;
	}

	public void run()
	{
		ZalvovanLog.getInviterList(Channel.Facebook);
		Result result = new Result(0, "Success");
		List inviterProfileList = new ArrayList();
		requestInvitersListener.onReceived(result, inviterProfileList);
	}
}
