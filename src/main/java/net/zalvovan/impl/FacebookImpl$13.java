/*
 * Reports to the invite listener, with code 196611, that the Facebook SDK was not found.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$13
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$13(FacebookImpl facebookImpl, Facebook$InviteFriendsListener inviteFriendsListener)
	{
		this.facebookImpl = facebookImpl;
		this.inviteFriendsListener = inviteFriendsListener;
	}

	public void run()
	{
		Result result = new Result(196611, "Facebook SDK not found");
		// A new empty ArrayList stands in for the invited IDs, so the listener gets an empty list
		// and not null.
		inviteFriendsListener.onInvite(result, new ArrayList<String>());
	}
}
