/*
 * Tells the delete-inviters listener that the deletion failed, with code 65538 and the Graph
 * response text; String.valueOf prints a null response as "null" instead of throwing.
 */
package net.zalvovan.impl;

import com.facebook.Response;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$23$1
		implements Runnable
{
	final FacebookImpl$23 parent;
	private final Response response;
	private final Facebook.DeleteInvitersListener deleteInvitersListener;

	FacebookImpl$23$1(FacebookImpl$23 parent, Response response, Facebook.DeleteInvitersListener deleteInvitersListener)
	{
		this.parent = parent;
		this.response = response;
		this.deleteInvitersListener = deleteInvitersListener;
	}

	public void run()
	{
		Result result = new Result(65538, "facebook error " + String.valueOf(response));
		deleteInvitersListener.onDelete(result);
	}
}
