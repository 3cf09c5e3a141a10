/*
 * Posted when the dialog fails with an exception that is neither a cancellation nor a service
 * error; its result, code 65539 with an empty list, matches $16$1$3 exactly.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$16$1$4
		implements Runnable
{
	final FacebookImpl$16$1 parent;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$16$1$4(FacebookImpl$16$1 parent, Facebook$InviteFriendsListener inviteFriendsListener)
	{
		this.parent = parent;
		this.inviteFriendsListener = inviteFriendsListener;
	}

	public void run()
	{
		Result result = new Result(65539, "Facebook network Error");
		inviteFriendsListener.onInvite(result, new ArrayList<String>());
	}
}
