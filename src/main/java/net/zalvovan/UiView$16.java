/*
 * Wraps a caller's listener for the quick menu view. Each of the four events is written to the
 * debug log and the API callback log. Then, if a listener was supplied, the event is forwarded to
 * it on the activity's UI thread, so the caller may touch views from its callbacks whatever thread
 * raised the event.
 */
package net.zalvovan;

import android.app.Activity;

class UiView$16 implements UiView$ShowViewListener
{
  private final UiView$ShowViewListener listener;
  private final Activity activity;
  
  UiView$16(UiView$ShowViewListener listener, Activity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }
  
  public void onOpened()
  {
    Log.d(UiView.TAG, "showQuickMenuView_callback onOpened");
    Log.APICallback("void UiView.showQuickMenuView()", "onOpened");
    // A null listener is accepted: the event is still logged, but nothing is forwarded.
    if (this.listener != null) {
      // runOnUiThread calls the listener at once when already on the UI thread and otherwise
      // queues it behind pending UI work.
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$16.this.listener.onOpened();
        }
      });
    }
  }
  
  public void onClosed()
  {
    Log.d(UiView.TAG, "showQuickMenuView_callback onClosed");
    Log.APICallback("void UiView.showQuickMenuView()", "onClosed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$16.this.listener.onClosed();
        }
      });
    }
  }
  
  public void onFailed()
  {
    Log.d(UiView.TAG, "showQuickMenuView_callback onFailed");
    Log.APICallback("void UiView.showQuickMenuView()", "onFailed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$16.this.listener.onFailed();
        }
      });
    }
  }
  
  public void onRewarded()
  {
    Log.d(UiView.TAG, "showQuickMenuView_callback onRewarded");
    Log.APICallback("void UiView.showQuickMenuView()", "onRewarded");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$16.this.listener.onRewarded();
        }
      });
    }
  }
}
