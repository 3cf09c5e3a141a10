/*
 * Logs and relays promotion view events. Each handler records the event under the promotion view's
 * name in the debug log and the API callback log. Then, if the caller supplied a listener, it
 * schedules the matching listener method on the activity's UI thread through runOnUiThread.
 */
package net.zalvovan;

import android.app.Activity;

class UiView$4 implements UiView.ShowViewListener
{
  private final UiView.ShowViewListener listener;
  private final Activity activity;
  
  /**
   * The activity supplies only the UI thread; the listener may be null and is checked in every
   * handler.
   */
  UiView$4(UiView.ShowViewListener listener, Activity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }
  
  public void onRewarded()
  {
    Log.d(UiView.TAG, "showPromotionView_callback onRewarded");
    Log.APICallback("void UiView.showPromotionView()", "onRewarded");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$4.this.listener.onRewarded();
        }
      });
    }
  }
  
  public void onOpened()
  {
    Log.d(UiView.TAG, "showPromotionView_callback onOpened");
    Log.APICallback("void UiView.showPromotionView()", "onOpened");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$4.this.listener.onOpened();
        }
      });
    }
  }
  
  public void onFailed()
  {
    Log.d(UiView.TAG, "showPromotionView_callback onFailed");
    Log.APICallback("void UiView.showPromotionView()", "onFailed");
    if (this.listener != null) {
      // Failure is forwarded like the other events: runOnUiThread runs it immediately if already
      // on the UI thread, and otherwise queues it.
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$4.this.listener.onFailed();
        }
      });
    }
  }
  
  public void onClosed()
  {
    Log.d(UiView.TAG, "showPromotionView_callback onClosed");
    Log.APICallback("void UiView.showPromotionView()", "onClosed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$4.this.listener.onClosed();
        }
      });
    }
  }
}
