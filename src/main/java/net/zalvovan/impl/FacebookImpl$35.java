/*
 * Builds the feed dialog from a prepared builder and shows it when run. The dialog is created only
 * inside run(), so the builder's settings must be complete before this runnable executes.
 */
package net.zalvovan.impl;

import com.facebook.widget.WebDialog$FeedDialogBuilder;

class FacebookImpl$35 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final WebDialog$FeedDialogBuilder feedDialogBuilder;
    
    FacebookImpl$35(final FacebookImpl this$0, final WebDialog$FeedDialogBuilder feedDialogBuilder) {
        super();
        this.this$0 = this$0;
        this.feedDialogBuilder = feedDialogBuilder;
    }
    
    @Override
    public void run() {
        this.feedDialogBuilder.build().show();
    }
}
