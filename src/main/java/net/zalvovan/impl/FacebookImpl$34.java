/*
 * Maps the feed dialog's completion to a status-update Result and sends it to the listener on the
 * activity's UI thread. Success needs both no error and a post_id in the returned values.
 * Dismissals and cancellations become code 131073, and any other failure becomes code 65539.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.widget.WebDialog$OnCompleteListener;

import net.zalvovan.Facebook$PostStatusUpdateListener;
import net.zalvovan.Result;

class FacebookImpl$34 implements WebDialog$OnCompleteListener
{
	final /* synthetic */ FacebookImpl this$0;

	private final Activity activity;
	private final Facebook$PostStatusUpdateListener postStatusUpdateListener;

	FacebookImpl$34(FacebookImpl this$0, Activity activity, Facebook$PostStatusUpdateListener postStatusUpdateListener) {
		this.this$0 = this$0;
		this.activity = activity;
		this.postStatusUpdateListener = postStatusUpdateListener;
	}

	public void onComplete(Bundle values, FacebookException error) {
		Result result = null;
		if (null == error) {
			String postId = values.getString("post_id");
			// No error but also no post_id still counts as a cancel, not as success.
			if (null != postId) {
				result = new Result(0, "Success");
			} else {
				result = new Result(131073, "Request cancelled");
			}
		} else if ((error instanceof FacebookOperationCanceledException)) {
			result = new Result(131073, "Request cancelled");
		} else if ((error instanceof FacebookServiceException)) {
			FacebookServiceException serviceException = (FacebookServiceException) error;
			FacebookRequestError requestError = serviceException.getRequestError();
			// A missing request error gives 0, which falls through to Network Error; only code
			// 4201 becomes a cancel.
			int errorCode = requestError != null ? requestError.getErrorCode() : 0;
			// error code 4201 means the user closed the dialog
			if (4201 == errorCode)
				result = new Result(131073, "Request cancelled");
			else {
				result = new Result(65539, "Network Error");
			}
		} else {
			result = new Result(65539, "Network Error");
		}

		this.activity.runOnUiThread(new FacebookImpl$34$1(this, this.postStatusUpdateListener, result));
	}
}
