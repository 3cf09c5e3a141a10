/*
 * Reports a friend-list failure with a null list when no game token exists, telling the caller to
 * sign in first.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$RequestFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$8 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    private final /* synthetic */ Facebook$RequestFriendsListener val$reqListener;

    FacebookImpl$8(final FacebookImpl this$0, final Facebook$RequestFriendsListener val$reqListener) {
        this.this$0 = this$0;
        this.val$reqListener = val$reqListener;
    }

    @Override
    public void run() {
        final Result result = new Result(196609, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
        this.this$0.responseRequestFriends(this.val$reqListener, result, null);
    }
}
