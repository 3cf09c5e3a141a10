/*
 * Delivers a Result that FacebookImpl$34 has already chosen to the status-update listener; because
 * FacebookImpl$34 posts it with runOnUiThread, the listener runs on the activity's UI thread.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostStatusUpdateListener;
import net.zalvovan.Result;

class FacebookImpl$34$1 implements Runnable
{
	final /* synthetic */ FacebookImpl$34 this$1;

	private final Result result;
	private final Facebook$PostStatusUpdateListener postStatusUpdateListener;

	FacebookImpl$34$1(FacebookImpl$34 this$1, Facebook$PostStatusUpdateListener postStatusUpdateListener,
			Result result) {
		this.this$1 = this$1;
		this.postStatusUpdateListener = postStatusUpdateListener;
		this.result = result;
	}

	public void run() {
		this.postStatusUpdateListener.onPost(this.result);
	}
}
