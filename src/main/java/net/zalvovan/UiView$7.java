/*
 * Adapts the customer support view's callbacks for the caller. Each of the four events leaves a
 * debug log line and an API callback log entry naming the view and the event. It is then delivered
 * to the caller's listener on the activity's UI thread when such a listener was given.
 */
package net.zalvovan;

import android.app.Activity;

class UiView$7 implements UiView.ShowViewListener
{
  private final UiView.ShowViewListener listener;
  private final Activity activity;
  
  UiView$7(UiView.ShowViewListener listener, Activity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }
  
  public void onRewarded()
  {
    Log.d(UiView.TAG, "showCustomerSupportView_callback onRewarded");
    Log.APICallback("void UiView.showCustomerSupportView()", "onRewarded");
    // A null listener is allowed, and the event still appears in both logs.
    if (this.listener != null) {
      // runOnUiThread runs the call at once if already on the UI thread, and otherwise queues it
      // behind pending UI work.
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$7.this.listener.onRewarded();
        }
      });
    }
  }
  
  public void onOpened()
  {
    Log.d(UiView.TAG, "showCustomerSupportView_callback onOpened");
    Log.APICallback("void UiView.showCustomerSupportView()", "onOpened");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$7.this.listener.onOpened();
        }
      });
    }
  }
  
  public void onFailed()
  {
    Log.d(UiView.TAG, "showCustomerSupportView_callback onFailed");
    Log.APICallback("void UiView.showCustomerSupportView()", "onFailed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$7.this.listener.onFailed();
        }
      });
    }
  }
  
  public void onClosed()
  {
    Log.d(UiView.TAG, "showCustomerSupportView_callback onClosed");
    Log.APICallback("void UiView.showCustomerSupportView()", "onClosed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$7.this.listener.onClosed();
        }
      });
    }
  }
}
