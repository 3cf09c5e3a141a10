/*
 * Wraps a caller's listener for reward view data: the result and list are logged, then handed
 * unchanged to the listener on the activity's UI thread if one was supplied.
 */
package net.zalvovan;

import android.app.Activity;

import java.util.List;

class UiView$17 implements UiView$RequestRewardViewDataListener
{
  private final UiView$RequestRewardViewDataListener listener;
  private final Activity activity;
  
  UiView$17(UiView$RequestRewardViewDataListener listener, Activity activity)
  {
    this.listener = listener;
    this.activity = activity;
  }
  
  public void onReceived(final Result result, final List rewardViewDataList)
  {
    // Concatenation turns the result and the list into text through their toString, and prints
    // null for null values.
    String stringResultStr = result + "\nrewardViewDataList : " + rewardViewDataList;
    Log.d(UiView.TAG, "reqeustRewardViewData_callback " + stringResultStr);
    Log.APICallback("void UiView.reqeustRewardViewData()", stringResultStr);
    if (this.listener != null) {
      this.activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          UiView$17.this.listener.onReceived(result, rewardViewDataList);
        }
      });
    }
  }
}
