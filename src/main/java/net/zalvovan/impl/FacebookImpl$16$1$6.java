/*
 * Posted when the dialog finishes with no error and no "request" value; this counts as a
 * cancellation and reports code 131073 with an empty ID list.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$16$1$6
		implements Runnable
{
	final FacebookImpl$16$1 parent;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$16$1$6(FacebookImpl$16$1 parent, Facebook$InviteFriendsListener inviteFriendsListener)
	{
		this.parent = parent;
		this.inviteFriendsListener = inviteFriendsListener;
	}

	public void run()
	{
		Result result = new Result(131073, "Request cancelled");
		inviteFriendsListener.onInvite(result, new ArrayList<String>());
	}
}
