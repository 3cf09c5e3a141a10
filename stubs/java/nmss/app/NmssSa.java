// Stand-in for the NMSS anti-cheat SDK (NmssSa): it accepts the calls and logs them.
package nmss.app;

import android.app.Activity;
import android.util.Log;

public class NmssSa {
	private static final String TAG = "NmssSa";
	private static final NmssSa instance = new NmssSa();

	public static NmssSa getInstObj() {
		return instance;
	}

	public void init(Activity activity, Object options) {
		Log.i(TAG, "init " + activity.getClass().getName());
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}
}
