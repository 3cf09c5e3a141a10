/*
 * Posted for a Facebook service error whose code is 4201; unlike the other failures, it builds the
 * Result with the FACEBOOK_DOMAIN domain and the raw service code, so 4201 yields "Facebook
 * service error:4201".
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$16$1$2
		implements Runnable
{
	final FacebookImpl$16$1 parent;
	private final int errorCode;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$16$1$2(FacebookImpl$16$1 parent, int errorCode, Facebook$InviteFriendsListener inviteFriendsListener)
	{
		this.parent = parent;
		this.errorCode = errorCode;
		this.inviteFriendsListener = inviteFriendsListener;
	}

	public void run()
	{
		Result result = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:"+errorCode);
		inviteFriendsListener.onInvite(result, new ArrayList<String>());
	}
}
