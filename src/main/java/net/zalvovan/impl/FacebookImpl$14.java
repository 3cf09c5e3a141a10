/*
 * Fails an invite call with code 196610 and the message "message is null or empty", handing the
 * listener a new empty ArrayList in place of invited IDs.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$14
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$14(FacebookImpl facebookImpl, Facebook$InviteFriendsListener inviteFriendsListener)
	{
		this.facebookImpl = facebookImpl;
		this.inviteFriendsListener = inviteFriendsListener;
	}

	public void run()
	{
		Result result = new Result(196610, "message is null or empty");
		inviteFriendsListener.onInvite(result, new ArrayList<String>());
	}
}
