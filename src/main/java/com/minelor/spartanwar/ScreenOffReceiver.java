/*
 * Broadcast receiver that pauses the game in the activity it was built with whenever any broadcast
 * reaches it, whatever the intent's action.
 */
package com.minelor.spartanwar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenOffReceiver extends BroadcastReceiver {
	final GameActivity activity;
	
	ScreenOffReceiver(GameActivity activity) { 
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.pauseGame();
	}
}
