/*
 * Reports code 196609 to the invite listener for a session that is null or not opened, with an
 * empty ID list; the inviters path reuses this code for a missing game token.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$15
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$15(FacebookImpl facebookImpl, Facebook$InviteFriendsListener inviteFriendsListener)
	{
		this.facebookImpl = facebookImpl;
		this.inviteFriendsListener = inviteFriendsListener;
	}

	public void run()
	{
		Result result = new Result(196609, "Facebook session is null or not opened");
		inviteFriendsListener.onInvite(result, new ArrayList<String>());
	}
}
