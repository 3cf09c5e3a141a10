/*
 * Reports a friend-list failure with a null list because the Facebook SDK was not found.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$RequestFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$9 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    private final /* synthetic */ Facebook$RequestFriendsListener val$reqListener;

    FacebookImpl$9(final FacebookImpl this$0, final Facebook$RequestFriendsListener val$reqListener) {
        this.this$0 = this$0;
        this.val$reqListener = val$reqListener;
    }

    @Override
    public void run() {
        final Result result = new Result(196611, "Facebook SDK not found");
        this.this$0.responseRequestFriends(this.val$reqListener, result, null);
    }
}
