/*
 * Delivers a successful invite on the UI thread, passing the Result and ID list built by the
 * dialog callback to the listener unchanged.
 */
package net.zalvovan.impl;

import java.util.List;

import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$16$1$5
		implements Runnable
{
	final FacebookImpl$16$1 parent;
	private final Facebook$InviteFriendsListener inviteFriendsListener;
	private final Result result;
	/**
	 * Invited IDs read from the to[n] keys in index order; this is the callback's own list object,
	 * which it also measures for logging.
	 */
	private final List invitedFacebookIDList;

	FacebookImpl$16$1$5(FacebookImpl$16$1 parent, Facebook$InviteFriendsListener inviteFriendsListener, Result result, List invitedFacebookIDList)
	{
		this.parent = parent;
		this.inviteFriendsListener = inviteFriendsListener;
		this.result = result;
		this.invitedFacebookIDList = invitedFacebookIDList;
	}

	public void run()
	{
		inviteFriendsListener.onInvite(result, invitedFacebookIDList);
	}
}
