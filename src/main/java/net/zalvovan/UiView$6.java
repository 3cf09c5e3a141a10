/*
 * Coupon view counterpart of the show-view wrappers: every event is logged to the debug log and
 * the API callback log, then passed to the caller's listener on the activity's UI thread when a
 * listener exists.
 */
package net.zalvovan;

import android.app.Activity;

class UiView$6 implements UiView.ShowViewListener
{
  /**
   * May be null; each handler checks before forwarding.
   */
  private final UiView.ShowViewListener listener;
  private final Activity activity;
  
  UiView$6(UiView.ShowViewListener listener, Activity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }
  
  public void onRewarded()
  {
    Log.d(UiView.TAG, "showCouponView_callback onRewarded");
    Log.APICallback("void UiView.showCouponView()", "onRewarded");
    // With no listener the handler ends after logging, and the reward event is not stored or
    // retried.
    if (this.listener != null) {
      // The listener call is deferred to the UI thread, so the caller can update views from it
      // directly.
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$6.this.listener.onRewarded();
        }
      });
    }
  }
  
  public void onOpened()
  {
    Log.d(UiView.TAG, "showCouponView_callback onOpened");
    Log.APICallback("void UiView.showCouponView()", "onOpened");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$6.this.listener.onOpened();
        }
      });
    }
  }
  
  public void onFailed()
  {
    Log.d(UiView.TAG, "showCouponView_callback onFailed");
    Log.APICallback("void UiView.showCouponView()", "onFailed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$6.this.listener.onFailed();
        }
      });
    }
  }
  
  public void onClosed()
  {
    Log.d(UiView.TAG, "showCouponView_callback onClosed");
    Log.APICallback("void UiView.showCouponView()", "onClosed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$6.this.listener.onClosed();
        }
      });
    }
  }
}
