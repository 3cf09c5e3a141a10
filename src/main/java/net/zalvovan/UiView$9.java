/*
 * Wraps the caller's listener for the game review view. Each handler writes the event to the debug
 * log and the API callback log. Then, only if a listener was given, it posts the matching listener
 * call to the activity's UI thread, so the listener runs on the UI thread whichever thread raised
 * the event.
 */
package net.zalvovan;

import android.app.Activity;

class UiView$9 implements UiView.ShowViewListener
{
  private final UiView.ShowViewListener listener;
  private final Activity activity;
  
  UiView$9(UiView.ShowViewListener listener, Activity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }
  
  public void onRewarded()
  {
    Log.d(UiView.TAG, "showGameReviewView_callback onRewarded");
    Log.APICallback("void UiView.showGameReviewView()", "onRewarded");
    // Skipping a null listener keeps logging working for callers that pass none.
    if (this.listener != null) {
      // The listener's onRewarded may run after this method has returned, once the UI thread
      // reaches it.
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$9.this.listener.onRewarded();
        }
      });
    }
  }
  
  public void onOpened()
  {
    Log.d(UiView.TAG, "showGameReviewView_callback onOpened");
    Log.APICallback("void UiView.showGameReviewView()", "onOpened");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$9.this.listener.onOpened();
        }
      });
    }
  }
  
  public void onFailed()
  {
    Log.d(UiView.TAG, "showGameReviewView_callback onFailed");
    Log.APICallback("void UiView.showGameReviewView()", "onFailed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$9.this.listener.onFailed();
        }
      });
    }
  }
  
  public void onClosed()
  {
    Log.d(UiView.TAG, "showGameReviewView_callback onClosed");
    Log.APICallback("void UiView.showGameReviewView()", "onClosed");
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$9.this.listener.onClosed();
        }
      });
    }
  }
}
