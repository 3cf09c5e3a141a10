/*
 * Reports a successful deletion to the delete-inviters listener with code 0 "Success"; the Result
 * carries no other data.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$23$2
		implements Runnable
{
	final FacebookImpl$23 parent;
	private final Facebook.DeleteInvitersListener deleteInvitersListener;

	FacebookImpl$23$2(FacebookImpl$23 parent, Facebook.DeleteInvitersListener deleteInvitersListener)
	{
		this.parent = parent;
		this.deleteInvitersListener = deleteInvitersListener;
	}

	public void run()
	{
		Result result = new Result(0, "Success");
		deleteInvitersListener.onDelete(result);
	}
}
