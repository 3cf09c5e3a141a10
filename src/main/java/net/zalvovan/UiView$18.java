/*
 * Relays the four outcome events of the reward view from the underlying view code to the caller's
 * listener. Every event is logged twice, to the debug tag and to the API callback log, before it
 * is forwarded. Forwarding goes through the activity's UI thread and is skipped when no listener
 * was passed.
 */
package net.zalvovan;

import android.app.Activity;

class UiView$18 implements UiView$ShowViewListener
{
  private final UiView$ShowViewListener listener;
  private final Activity activity;
  
  UiView$18(UiView$ShowViewListener listener, Activity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }
  
  public void onRewarded()
  {
    Log.d(UiView.TAG, "showRewardView_callback onRewarded");
    Log.APICallback("void UiView.showRewardView()", "onRewarded");
    // With a null listener the logging still happens, so the event is visible even when the caller
    // ignores it.
    if (this.listener != null) {
      // The listener call happens later on the UI thread, so this method may return before the
      // caller sees the event.
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$18.this.listener.onRewarded();
        }
      });
    }
  }
  
  public void onOpened()
  {
    Log.d(UiView.TAG, "showRewardView_callback onOpened");
    Log.APICallback("void UiView.showRewardView()", "onOpened");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$18.this.listener.onOpened();
        }
      });
    }
  }
  
  public void onFailed()
  {
    Log.d(UiView.TAG, "showRewardView_callback onFailed");
    Log.APICallback("void UiView.showRewardView()", "onFailed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$18.this.listener.onFailed();
        }
      });
    }
  }
  
  public void onClosed()
  {
    Log.d(UiView.TAG, "showRewardView_callback onClosed");
    Log.APICallback("void UiView.showRewardView()", "onClosed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$18.this.listener.onClosed();
        }
      });
    }
  }
}
