/*
 * Posts a local notification from extras that carry a message, a notification id and an optional
 * sound file name. onStartCommand copies those extras into fields, checkRequiredParams checks
 * them, and setNotification builds and posts the notification, then stops the service. Tapping the
 * notification opens the app's launcher activity with the same extras.
 */
package net.zalvovan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.util.Utils;

public class LocalPushService extends Service {
	private final String TAG = "LocalPushService";
	public final String KEY_MESSAGE = "message";
	public final String KEY_NOTIFICATION_ID = "notificationId";
	public final String KEY_SOUND_FILE_NAME = "soundFileName";
	
	/**
	 * Each field is overwritten only when its key is present, so on a reused instance an absent
	 * key keeps the value from an earlier start.
	 */
	private String message;
	private int notificationId;
	private String soundFileName;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	/**
	 * 값이 입력된 Notification을 생성
	 */
	private void setNotification(Bundle bundle) {
		String pkgName = this.getPackageName();
		
		Intent startappIntent = this.getPackageManager().getLaunchIntentForPackage(pkgName);
		// An app with no launcher activity gets no notification; the service just stops.
		if (startappIntent == null) {
			this.stopSelf();
		} else {
			// CLEAR_TOP with SINGLE_TOP reuses an existing launcher activity instead of stacking a
			// new one; the original extras are forwarded to it.
			startappIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startappIntent.putExtras(bundle);
			
			NotificationManager notificationManager = (NotificationManager)
					this.getSystemService(Context.NOTIFICATION_SERVICE);

			// The notification id doubles as the request code, so each id gets its own
			// PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same id is
			// posted again.
			PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), this.notificationId
					, startappIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			ApplicationInfo appInfo = this.getApplicationInfo();
			PackageManager packageManager = this.getPackageManager();
			// The title is always the app label; only the message comes from the extras.
			CharSequence title = packageManager.getApplicationLabel(appInfo);
			int id = Utils.getDrawableId(this.getApplicationContext(), "push_icon");
			// A missing push_icon drawable (id 0) falls back to the app's icon resource.
			if (id == 0) {
				id = Utils.getIconResourceID(this.getApplicationContext());
			}
			
			NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(this.getApplicationContext()))
               .a(id)
               .a(Html.fromHtml(title.toString()))
               .b(Html.fromHtml(message))
               .a(pendingIntent)
               .c(Notification.PRIORITY_MAX)
               .b(6)
               .a(true)
               .a(new NotificationCompat.BigTextStyle()
            		   .b(Html.fromHtml(message))
            		   .a(Html.fromHtml(title.toString())));
			
			// Sound Volume
 			AudioManager volume = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);		
 			int streamNotificationVolume = volume.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
 			Log.d(TAG,"streamNotificationVolume : " + streamNotificationVolume);
 			
 			// Sound File
			if (streamNotificationVolume != 0) {
				String soundFile = soundFileName;
				if (!TextUtils.isEmpty(soundFileName)) {
					// Only the part before the first dot is used as the raw resource name:
					// "alert.ogg" gives ".../raw/alert".
					soundFile = "android.resource://"+getApplicationContext().getPackageName()+"/raw/";
					String[] soundFileNames = soundFileName.split("\\.");
					soundFile += soundFileNames[0];
					
					int soundfileResId = Utils.getResourceId(getApplicationContext(), "raw", soundFileNames[0]);
				
					// An unknown raw resource falls back to Notification.DEFAULT_ALL instead of
					// the custom URI.
					if (soundfileResId == 0) {
						Log.d("ZalvovanS.Push", "Sound file not setting. set default.");
						notificationBuilder.b(Notification.DEFAULT_ALL);
					} else {
						notificationBuilder.a(Uri.parse(soundFile));
					}
				}
			} else {
				Log.d("ZalvovanS.Push", "streamNotificationVolume is 0. no sound.");
			}
			
			notificationManager.notify(this.notificationId, notificationBuilder.a());
			this.stopSelf();
		}	
	}

	/**
	 * 필수 데이터가 입력되었는지 확인
	 * @return true:OK	/	false:NG
	 */
	private boolean checkRequiredParams() {
		// Valid only with a non-empty message and a non-negative id; an id of the wrong type reads
		// as -1 and is rejected.
		boolean result = !TextUtils.isEmpty(message);
		result &= (notificationId >= 0) ? true : false;
		return result;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Configuration.getContext() == null) {
			android.util.Log.w(TAG, "Configuration.getContext is null");
			Configuration.setContext(getApplicationContext());
		}
		Log.v(TAG, "Local push start");
		
		Bundle bundle = intent.getExtras();
		if(null != bundle) {
			// Logs every extra for debugging before the known keys are read.
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				Log.d(TAG, "key : " + key + ", value : " + value);
			}
			
			if(bundle.containsKey(KEY_MESSAGE)) {
				message = bundle.getString(KEY_MESSAGE);
				Log.i(TAG, "message : " + message);
			}
			if(bundle.containsKey(KEY_NOTIFICATION_ID)) {
				notificationId = bundle.getInt(KEY_NOTIFICATION_ID, -1);
				Log.i(TAG, "notificationId : " + notificationId);
			}
			if(bundle.containsKey(KEY_SOUND_FILE_NAME)) {
				soundFileName = bundle.getString(KEY_SOUND_FILE_NAME);
				Log.i(TAG, "soundFileName : " + soundFileName);
			}
		}
		
		if (!checkRequiredParams()) {
			this.stopSelf();
		} else {
			setNotification(bundle);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
