/*
 * Posted to the UI thread when the requests dialog fails with a cancellation; it gives the invite
 * listener code 131073 and an empty ID list, the same result $16$1$6 sends.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$16$1$1
		implements Runnable
{
	final FacebookImpl$16$1 parent;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$16$1$1(FacebookImpl$16$1 parent, Facebook$InviteFriendsListener inviteFriendsListener)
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
