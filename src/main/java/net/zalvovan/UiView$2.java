/*
 * Forwards notice view events to the caller's listener on the activity's UI thread, after logging
 * each one under the view's name to both the debug log and the API callback log. The four handlers
 * differ only in which listener method they relay, and a null listener turns each of them into a
 * log-only call.
 */
package net.zalvovan;

import android.app.Activity;

class UiView$2 implements UiView.ShowViewListener
{
  private final UiView.ShowViewListener listener;
  private final Activity activity;
  
  UiView$2(UiView.ShowViewListener listener, Activity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }
  
  public void onRewarded()
  {
    Log.d(UiView.TAG, "showNoticeView_callback onRewarded");
    Log.APICallback("void UiView.showNoticeView()", "onRewarded");
    // Checked per event rather than in the constructor, so a wrapper built with null stays usable
    // and simply logs.
    if (this.listener != null) {
      // Posting to the UI thread means the listener's onRewarded may run after this method
      // returns.
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$2.this.listener.onRewarded();
        }
      });
    }
  }
  
  public void onOpened()
  {
    Log.d(UiView.TAG, "showNoticeView_callback onOpened");
    Log.APICallback("void UiView.showNoticeView()", "onOpened");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$2.this.listener.onOpened();
        }
      });
    }
  }
  
  public void onFailed()
  {
    Log.d(UiView.TAG, "showNoticeView_callback onFailed");
    Log.APICallback("void UiView.showNoticeView()", "onFailed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$2.this.listener.onFailed();
        }
      });
    }
  }
  
  public void onClosed()
  {
    Log.d(UiView.TAG, "showNoticeView_callback onClosed");
    Log.APICallback("void UiView.showNoticeView()", "onClosed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$2.this.listener.onClosed();
        }
      });
    }
  }
}
