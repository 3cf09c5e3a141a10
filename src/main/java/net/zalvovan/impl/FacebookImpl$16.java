/*
 * Opens the app-requests web dialog for the captured activity and session and attaches $16$1,
 * which turns the dialog's outcome into the single invite listener call.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.Session;
import com.facebook.widget.WebDialog$RequestsDialogBuilder;

import net.zalvovan.Facebook$InviteFriendsListener;

class FacebookImpl$16
		implements Runnable
{
	final FacebookImpl facebookImpl;
	private final String title;
	private final String inviteMessage;
	private final Activity activity;
	private final Session session;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$16(FacebookImpl facebookImpl, String title, String inviteMessage, Activity activity, Session session, Facebook$InviteFriendsListener inviteFriendsListener)
	{
		this.facebookImpl = facebookImpl;
		this.title = title;
		this.inviteMessage = inviteMessage;
		this.activity = activity;
		this.session = session;
		this.inviteFriendsListener = inviteFriendsListener;
	}

	public void run()
	{
		Bundle params = new Bundle();
		// The title is optional: a null or empty title is left out of the parameters, while the
		// message is always set.
		if (!TextUtils.isEmpty(title)) params.putString("title", title);
		params.putString("message", inviteMessage);
		// The app_non_users filter limits the selectable friends to those not yet using the app.
		params.putString("filters", "app_non_users");

		new WebDialog$RequestsDialogBuilder(activity, session, params).setOnCompleteListener(new FacebookImpl$16$1(this, activity, inviteFriendsListener)).build().show();
	}
}
