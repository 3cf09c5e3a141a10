/*
 * Receives the outcome of the app-requests web dialog and turns it into one invite listener call,
 * posted to the activity's UI thread. An error is sorted by type into cancelled, service or other
 * failures. A bundle holding "request" is a success, and its invited IDs come from the indexed
 * to[n] keys. Any other outcome counts as cancelled.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.widget.WebDialog$OnCompleteListener;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.Facebook$InviteFriendsListener;
import net.zalvovan.Log;
import net.zalvovan.Result;

class FacebookImpl$16$1
		implements WebDialog$OnCompleteListener
{
	final FacebookImpl$16 parent;
	private final Activity activity;
	private final Facebook$InviteFriendsListener inviteFriendsListener;

	FacebookImpl$16$1(FacebookImpl$16 parent, Activity activity, Facebook$InviteFriendsListener inviteFriendsListener)
	{
		this.parent = parent;
		this.activity = activity;
		this.inviteFriendsListener = inviteFriendsListener;
	}

	public void onComplete(Bundle values, FacebookException error)
	{
		Log.d(FacebookImpl.TAG, "values : " + values);
		if (error != null)
		{
			Log.d(FacebookImpl.TAG, "error : " + error);
			if ((error instanceof FacebookOperationCanceledException))
			{
				activity.runOnUiThread(new FacebookImpl$16$1$1(this, inviteFriendsListener));
			}
			else if ((error instanceof FacebookServiceException))
			{
				int errorCode = ((FacebookServiceException)error).getRequestError().getErrorCode();
				// Only service code 4201 reaches the listener as is; every other service code
				// becomes the generic network error.
				if (4201 == errorCode) {
					activity.runOnUiThread(new FacebookImpl$16$1$2(this, errorCode, inviteFriendsListener));
				} else {
					activity.runOnUiThread(new FacebookImpl$16$1$3(this, inviteFriendsListener));
				}
			}
			else
			{
				activity.runOnUiThread(new FacebookImpl$16$1$4(this, inviteFriendsListener));
			}
		}
		else if (values.getString("request") != null)
		{
			Result result = new Result(0, "Success");
			// Example: with to[0] and to[1] present and to[2] absent, the list holds two IDs; the
			// loop stops at the first missing index, so any keys after a gap are dropped.
			List invitedFacebookIDList = new ArrayList();

			// The dialog returns the invited IDs as to[0], to[1], ...
			for (int i = 0;
					values.containsKey("to["+i+"]");
					i++)
			{
				invitedFacebookIDList.add(values.getString("to["+i+"]"));
			}

			Log.v(FacebookImpl.TAG, "invitedFacebookIDList : " + invitedFacebookIDList);
			activity.runOnUiThread(new FacebookImpl$16$1$5(this, inviteFriendsListener, result, invitedFacebookIDList));

			Log.v(FacebookImpl.TAG, "invitedFacebookIDList.size() : " + invitedFacebookIDList.size());
			// A success with zero IDs still reaches the listener but is not counted, because the
			// invite count is logged only when it is above zero.
			if(invitedFacebookIDList.size() > 0) ZalvovanLog.getInviteList(Channel.Facebook, invitedFacebookIDList.size());
		}
		else
		{
			activity.runOnUiThread(new FacebookImpl$16$1$6(this, inviteFriendsListener));
		}
	}
}
