/*
 * Handles GCM push messages and registration callbacks. onMessage checks PushImpl's app-wide
 * notification switch, then startGCMIntentService reads the extras and routes the message.
 * Messages with pushId, reserveType and reservedDate schedule or cancel an alarm broadcast to
 * PushBroadcastReceiver, and messages arriving in quiet hours are dropped. Other messages are
 * logged to ZalvovanLog, forwarded to an optional app-defined service, notified and, for popup
 * types, passed to GCMPopupService. Images are fetched through PushNetwork with one retry, so
 * those steps finish in callbacks, and registration outcomes update PushImpl and its current
 * InitializeListener, which is then reset to the default.
 */
package net.zalvovan.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Locale;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.push.impl.PushImpl.InitializeListener;
import net.zalvovan.push.impl.PushNetwork;
import net.zalvovan.push.impl.PushNetwork.GetBitmapListener;
import net.zalvovan.util.AlarmWakeLock;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCMBaseIntentService calls the four overridden hooks at the bottom. All message handling starts
 * at onMessage.
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Fetched again right before each notify call in both notification paths, so nothing depends
	 * on a value left by an earlier message.
	 */
	private NotificationManager						mNotificationManager = null;
	public static final int							NOTICE_NOTIFICATION_ID = 0;
	/**
	 * This is the fallback notification id for messages without a numeric pushId and without a
	 * numeric notificationID extra. Such messages share this id and replace one another's
	 * notification.
	 */
	public static final int							NOTIFICATION_ID = 20140626;
	
	/**
	 * This manifest meta-data key names a custom push service. When it is present, a message
	 * without a numeric pushId is notified only if KEY_CUSTOM_PUSH_NOTIFY is true.
	 */
	public static final String						KEY_CUSTOM_PUSH_SERVICE = "net.zalvovan.push.custom";
	public static final String						KEY_CUSTOM_PUSH_NOTIFY = "net.zalvovan.push.custom.notify";

	public GCMIntentService() {
		// The sender ID is fixed in the superclass constructor, so PushImpl must already know it
		// when the system creates this service.
		super(PushImpl.getInstance().getSenderID());
	}
	
	
	/**
	 * Logs the Bundle's own toString, then one "key : value" line per extra.
	 */
	private void printPushLog(Bundle p_Extras) {
		StringBuffer sb = new StringBuffer();
		sb.append("Push data : ");
		sb.append(p_Extras.toString());
		for(String key : p_Extras.keySet()){
			sb.append("\n");
			sb.append(key);
			sb.append(" : ");
			sb.append(p_Extras.get(key));
		}
		Log.d("ZalvovanS.Push", sb.toString());
	}
	
	/**
	 * Shows a popup through GCMPopupService only when the screen is off; with the screen on it
	 * just logs. categoryId is widened to long as csId, matching the long extras written for
	 * notification taps.
	 */
	final void startGCMPopService(String title, String message, String imageURL, String linkURL,
			long pushId, int categoryId, long hId, long sId) {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is treated like a screen that is off, so the popup is still
        // attempted.
        if (powerManager == null || powerManager.isScreenOn() == false) {
			AlarmWakeLock.wakeLock(getApplicationContext());
			
			Intent startServiceIntent;
			startServiceIntent = new Intent(getApplicationContext(), GCMPopupService.class);
			startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startServiceIntent.putExtra("isShowPopup", true);
			startServiceIntent.putExtra("title", title);
			startServiceIntent.putExtra("message", message);
			startServiceIntent.putExtra("imageUrl", imageURL);
			startServiceIntent.putExtra("url", linkURL);
			startServiceIntent.putExtra("pushId", pushId);
			startServiceIntent.putExtra("csId", (long) categoryId);
			startServiceIntent.putExtra("hId", hId);
			startServiceIntent.putExtra("sId", sId);
			startService(startServiceIntent);
		} else {
			Log.d("ZalvovanS.Push", "ScreenOn  : " + powerManager.isScreenOn()
					+ "\ndon't show popup");
		}
	}
	
	/**
	 * The popup starts only when a download returns result code 0, and a failed first attempt gets
	 * exactly one retry. The downloaded Bitmap is not passed on; the popup receives the image URL.
	 * If both attempts fail, no popup is shown.
	 */
	private void startImagePushService(final String title, final String message, final String imageURL,
			final String url, final long pushId, final int categoryId, final long hId, final long sId) {
		// Try downloading the image once more if the first attempt fails
		PushNetwork.getBitmap(getApplicationContext(), imageURL, new GetBitmapListener() {
			@Override
			public void onGet(int p_ResultCode, Bitmap p_Bitmap){
				if (p_ResultCode == 0) {
					startGCMPopService(title, message, imageURL, url, pushId, categoryId, hId, sId);
				} else {
					PushNetwork.getBitmap(getApplicationContext(), imageURL, new GetBitmapListener() {
						@Override
						public void onGet(int p_ResultCode, Bitmap p_Bitmap) {
							if (p_ResultCode == 0) {
								startGCMPopService(title, message, imageURL, url, pushId, categoryId, hId, sId);
							}
						}
					});
				}
			}
		});
	}
	
	private void startPushService(String title, String p_Message, String imageURL, String url,
			long pushId, int categoryId, long hId, long sId){
		// A null or empty image URL skips the download and starts the popup at once.
		if (TextUtils.isEmpty(imageURL) == false) {
			startImagePushService(title, p_Message, imageURL, url, pushId, categoryId, hId, sId);
		} else {
			startGCMPopService(title, p_Message, imageURL, url, pushId, categoryId, hId, sId);
		}
	}
	
	/**
	 * URL-decodes as UTF-8, so "Hello%20World" becomes "Hello World" and "+" becomes a space. A
	 * null input or a malformed % sequence throws, and the input is then returned unchanged.
	 */
	private String decodeString(String p_String){
		String string = p_String;
		try{
			string = URLDecoder.decode(p_String, "UTF-8");
		}catch(Exception e){
			// keep the undecoded text
		}
		return string;
	}
	
	/**
	 * Passes the original push Intent to an app-defined service, but only when the app holds
	 * <package>.permission.CUSTOM_PUSH_SERVICE. The service class comes from the
	 * net.zalvovan.m.push.service meta-data and is resolved inside the app's own package.
	 */
	private void startUserPushService(Intent p_Intent) {
		final String PERMISSION_CUSTOM_PUSH_SERVICE = getPackageName() +
				".permission.CUSTOM_PUSH_SERVICE";
		if (Utils.checkPermission(getApplicationContext(), PERMISSION_CUSTOM_PUSH_SERVICE)) {
			Log.d("ZalvovanS.Push", PERMISSION_CUSTOM_PUSH_SERVICE + " is granted");
			
			try {
				ApplicationInfo applicationInfo = getApplicationContext().getPackageManager()
						.getApplicationInfo(getApplicationContext().getPackageName(),
						PackageManager.GET_META_DATA);
				// If the application declares no meta-data at all, metaData is null, and the
				// resulting exception is caught below and only printed.
				String customPackageName = applicationInfo.metaData
						.getString("net.zalvovan.m.push.service");
				if (TextUtils.isEmpty(customPackageName)) {
					Log.e("ZalvovanS.Push", new StringBuffer()
							.append("You are not setting meta-data\n")
							.append("please check your AndroidManifest.xml\n")
							.append("<meta-data\n")
							.append("android:name=\"net.zalvovan.m.push.service\"\n")
							.append("android:value=\"Your class name\" />\n")
							.toString());
					return;
				}
			
				// The incoming Intent itself is retargeted, so the custom service receives the
				// message's extras as delivered.
				p_Intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), 
						customPackageName));
				startService(p_Intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false when the current hour falls inside PushImpl's quiet-hours window, with both
	 * bounds inclusive. For example, start 9 and end 18 suppress hours 9 through 18. Start 22 and
	 * end 8 wrap past midnight, so hour 23 or 5 suppresses and hour 12 does not.
	 */
	private boolean isShowPush() {
		PushImpl pushImpl = PushImpl.getInstance();
		int ignoreStartHour = pushImpl.getIgnoreStartHour();
		int ignoreEndHour = pushImpl.getIgnoreEndHour();
		
		// A value of 0 for either bound means no quiet hours are applied at all.
		if (ignoreStartHour != 0 && ignoreEndHour != 0) {
			int currentHour = Calendar.getInstance(Locale.getDefault())
					.get(Calendar.HOUR_OF_DAY);
			// 제한시간 사이일 경우 (a window such as 22-8 wraps past midnight)
			if (ignoreStartHour <= ignoreEndHour ? (ignoreStartHour <= currentHour && ignoreEndHour >= currentHour)
					: (ignoreStartHour <= currentHour || ignoreEndHour >= currentHour)) {
				Log.d("ZalvovanS.Push", new StringBuffer()
						.append("Set ignore time")
						.append("\nignoreStartHour : ").append(ignoreStartHour)
						.append("\nignoreEndHour : ").append(ignoreEndHour)
						.append("\ncurrentHour : ").append(currentHour)
						.append("\ndon't show popup")
						.toString());
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Any message whose pushId extra is missing or empty counts as in-game.
	 */
	public boolean isInGamePush(Intent p_Intent){
		return (TextUtils.isEmpty(p_Intent.getExtras().getString("pushId"))) ? true : false;
	}
	
	/**
	 * Parsing and routing for one message. Every early exit happens before anything is logged to
	 * ZalvovanLog or shown.
	 */
	private void startGCMIntentService(Intent p_Intent) {
		Bundle extras = p_Intent.getExtras();
		
		printPushLog(extras);
		
		String notificationId = extras.getString("notificationID");
		// A numeric notificationID whose local-notification setting is off drops the message
		// before anything else is read. A non-numeric or missing id skips this check.
		if (TextUtils.isEmpty(notificationId) == false && TextUtils.isDigitsOnly(notificationId) == true &&
				PushImpl.isCanUseLocalNotification(getApplicationContext(), Integer.valueOf(notificationId)) == false) {
			Log.w("GCMBaseIntentService", new StringBuffer()
					.append("Can not showing notification. cause of setting.\n")
					.append("notificationId=").append(notificationId).append(", isUse=false")
					.toString());
			stopSelf();
			return;
		}

		String alert = extras.getString("alert");
		// alert is mandatory; without it the service stops and the message is discarded.
		if (TextUtils.isEmpty(alert)) {
			Log.e("GCMBaseIntentService", "alert is null or empty");
			stopSelf();
			return;
		}
        String pushID = extras.getString("pushId");
        String reserveType = extras.getString("reserveType");
        String reservedDate = extras.getString("reservedDate");
        String title = extras.getString("title");
        String url = extras.getString("url");
        int categoryId = -1;
		long hId = -1;
		long sId = -1;
		
		String segmentInfo = extras.getString("segmentInfo");
		// segmentInfo is a JSON object with csId, hId and sId. A missing key keeps -1 for that id,
		// and invalid JSON keeps all three at -1.
		if (TextUtils.isEmpty(segmentInfo) == false) {
			try {
				JSONObject segmentObj = new JSONObject(segmentInfo);
				categoryId = segmentObj.optInt("csId", -1);
				hId = segmentObj.optLong("hId", -1);
				sId = segmentObj.optLong("sId", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		title = decodeString(title);
		alert = decodeString(alert);
		String p_Sound = extras.getString("sound");		
		String pushImagePath = extras.getString("pushImageFilePath");
		String popupType = extras.getString("popupType");
		String imagePath = extras.getString("pushPopupImageFilePath");

		String sound = p_Sound;
		// A sound name such as "alert.mp3" keeps only the text before the first dot, giving
		// "alert", and becomes an android.resource URI into the app's raw folder. If no raw
		// resource of that name exists, "default" is used instead.
		if (TextUtils.isEmpty(p_Sound) == false) {
			String soundfile = "android.resource://" + getApplicationContext().getPackageName() + "/raw/";
			String array[] = p_Sound.split("\\.");
			soundfile = soundfile + array[0];
			int resourceId = Utils.getResourceId(getApplicationContext(), "raw", array[0]);
			if (resourceId == 0 ) {
				Log.w("ZalvovanS.Push", "Sound file not setting. set default.");
				soundfile = "default";
			}
			sound = soundfile;
		}
		
		if (TextUtils.isEmpty(title)) {
			// An empty or missing title falls back to the application name.
			title = Utils.getApplicationName(getApplicationContext());
		}
		
		if (alert == null) {
			alert = new String();
		}

		// A message carrying all three reservation extras is only scheduled or cancelled here;
		// nothing is shown in this call.
		if (pushID != null && reserveType != null && reservedDate != null) {
			long reserveTime = Utils.getTime(reservedDate);
			Intent i = new Intent(getApplicationContext(), PushBroadcastReceiver.class);
			i.setAction("com.google.android.c2dm.intent.RECEIVE");
			// The scheduled broadcast carries the decoded title and alert, but the raw sound name
			// rather than the resolved URI.
			i.putExtra("reservedPush", true);
			i.putExtra("title", title);
			i.putExtra("alert", alert);
			i.putExtra("sound", p_Sound);
			i.putExtra("pushImageFilePath", pushImagePath);
			i.putExtra("popupType", popupType);
			i.putExtra("pushPopupImageFilePath", imagePath);
			i.putExtra("url", url);
			// The numeric pushID is the request code, so a later "D" message with the same pushID
			// matches this PendingIntent and cancels it. With FLAG_UPDATE_CURRENT, a repeated "C"
			// updates the extras of the already-pending broadcast.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 
					Integer.valueOf(pushID), i, PendingIntent.FLAG_UPDATE_CURRENT);
			// "C" schedules a wall-clock wake-up alarm at reserveTime, "D" cancels, and any other
			// value is only logged.
			if (reserveType.equals("C")) {
				AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, reserveTime, pendingIntent);
			} else if (reserveType.equals("D")){
				AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
				am.cancel(pendingIntent);
			} else {
				Log.e("ZalvovanS.Push","reserveType is wrong");
			}
		} else if (isShowPush() == false) {
			stopSelf();
		} else {
			long pushId = 0;
			// This stays 0 for messages with a numeric pushId, so each of them posts under id 0
			// and replaces the previous one. Only other messages use the notificationID extra or
			// NOTIFICATION_ID.
			int notificationID = 0;

			if (TextUtils.isEmpty(pushID) == false && TextUtils.isDigitsOnly(pushID) == true) {
				pushId = Long.valueOf(pushID);
				// the tap goes to GCMPopupService, which reads pushId and the segment ids as longs
				extras.putLong("pushId", pushId);
				extras.putLong("csId", (long) categoryId);
				extras.putLong("hId", hId);
				extras.putLong("sId", sId);
			} else {
				// This applies only to messages without a numeric pushId. When a custom push
				// service is declared but notify is not enabled, the method returns before
				// logging, forwarding or notifying.
				String customPushService = Utils.getMetaDataString(getApplicationContext(), KEY_CUSTOM_PUSH_SERVICE);
				boolean useNotify = Utils.getMetaDataBoolean(getApplicationContext(), KEY_CUSTOM_PUSH_NOTIFY);
				if (TextUtils.isEmpty(customPushService) == false) {
					Log.v("GCMBaseIntentService", new StringBuilder()
							.append("customPushService : ").append(customPushService)
							.toString());
					if (useNotify == false) {
						Log.v("GCMBaseIntentService", "useNotify false. return");
						return;
					}
				}
				
				// For example, "7" gives id 7, while null, empty or "7a" falls back to
				// NOTIFICATION_ID.
				if (TextUtils.isEmpty(notificationId) == false && TextUtils.isDigitsOnly(notificationId) == true) {
					notificationID = Integer.valueOf(notificationId);
				} else {
					notificationID = NOTIFICATION_ID;
				}
			}
			
			Log.d("GCMBaseIntentService", new StringBuilder()
					.append("notificationID : ").append(notificationId)
					.toString());
			
			// Codes the delivery shape: 1 is a popup without a popup image and 2 a popup with one.
			// 3 is no popup and no notification image, and 4 no popup with a notification image. A
			// popupType of "none" counts as no popup.
			int pushType;
			if (TextUtils.isEmpty(popupType) == false && popupType.equals("none") == false) {
				if (TextUtils.isEmpty(imagePath) == true) {
					pushType = 1;
				} else {
					pushType = 2;
				}
			} else {
				if (TextUtils.isEmpty(pushImagePath) == true) {
					pushType = 3;
				} else {
					pushType = 4;
				}
			}
			ZalvovanLog.receivePush(pushId, pushType, categoryId, hId, sId);
			
			// The custom service is started before the notification is posted, whether or not
			// notifications are enabled.
			startUserPushService(p_Intent);
			
			// The notification and popup are independent: a popup type other than "none" also
			// starts the popup, using the popup image path rather than the notification image.
			sendNotification(extras, title, alert, pushImagePath, sound, url, notificationID);
			if (TextUtils.isEmpty(popupType) == false && popupType.equals("none") == false) {
				startPushService(title, alert, imagePath, url, pushId, categoryId, hId, sId);
			}
		}
	}
	
	/**
	 * Posts a big-picture notification for an already downloaded bitmap. Tapping it starts
	 * GCMPopupService with the push extras plus isShowPopup false and the notificationID. The
	 * notificationID is also the PendingIntent request code, so FLAG_CANCEL_CURRENT replaces any
	 * earlier pending tap intent for that id.
	 */
	final void notifiyImageNotification(final Bundle extras, final String title, final String message,
			Bitmap bitmap, final String sound, final int notificationID){
		mNotificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
		Intent gameStartIntent = new Intent(getApplicationContext(), GCMPopupService.class);
		gameStartIntent.putExtras(extras);
		gameStartIntent.putExtra("notificationID", notificationID);
		gameStartIntent.putExtra("isShowPopup", false);
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), notificationID,
				gameStartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		int smallIconId = Utils.getDrawableId(getApplicationContext(), "push_icon");
		// A drawable named push_icon is used as the icon when it exists; a result of 0 falls back
		// to the application icon.
		if (smallIconId == 0) {
			smallIconId = Utils.getIconResourceID(getApplicationContext());
		}
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext())
				.a(smallIconId)
				.a(Html.fromHtml(title))
				.b(Html.fromHtml(message)).a(true)
				.c(2)
				.a(pendingIntent)
				.b(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.a(new NotificationCompat.BigPictureStyle()
						.a(bitmap)
						.b(Html.fromHtml(message))
						.a(Html.fromHtml(title)));
		
		// Unlike the text notification, this path does not check the notification stream volume.
		// Empty or "default" applies the full defaults, "noSound" adds nothing, and any other
		// value is parsed as a sound URI.
		if (TextUtils.isEmpty(sound)) {
			notificationBuilder.b(Notification.DEFAULT_ALL);
		} else if (sound.equals("default")) {
			notificationBuilder.b(Notification.DEFAULT_ALL);
		} else if (sound.equals("noSound")) {
			// nothing
		} else {
			notificationBuilder.a(Uri.parse(sound));
		}
		
		mNotificationManager.notify(notificationID, notificationBuilder.a());
	}
	
	/**
	 * A download with a non-zero result code gets one retry. If both attempts fail, no
	 * notification is posted for this message at all.
	 */
	private void sendImageNotification(final Bundle extras, final String title, final String message,
			final String imagePath, final String sound, final int notificationID){
		// Try downloading the image once more if the first attempt fails
		PushNetwork.getBitmap(getApplicationContext(), imagePath, new GetBitmapListener() {
			@Override
			public void onGet(int p_ResultCode, Bitmap p_Bitmap){
				if (p_ResultCode == 0) {
					notifiyImageNotification(extras, title, message, p_Bitmap, sound, notificationID);
				}else{
					PushNetwork.getBitmap(getApplicationContext(), imagePath, new GetBitmapListener() {
						@Override
						public void onGet(int p_ResultCode, Bitmap p_Bitmap){
							if (p_ResultCode == 0) {
								notifiyImageNotification(extras, title, message, p_Bitmap, sound, notificationID);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Notifications are turned off only when the net.zalvovan.m.push.use.notificaiton meta-data
	 * string is exactly "false". Any lookup exception falls back to showing them.
	 */
	private boolean isSendNotification() {
		try {
			ApplicationInfo applicationInfo = getApplicationContext().getPackageManager()
					.getApplicationInfo(getApplicationContext().getPackageName(),
					PackageManager.GET_META_DATA);
			String useNotification = applicationInfo.metaData.getString(
					"net.zalvovan.m.push.use.notificaiton");
			if (TextUtils.isEmpty(useNotification) == false && useNotification.equals("false")) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * With an image path, posting is deferred to the download callback. Otherwise a big-text
	 * notification is posted immediately, with the same tap intent and request-code handling as
	 * the image path.
	 */
	private void sendNotification(final Bundle extras, final String title, final String message,
			final String imagePath, final String sound, final String url, final int notificationID){
		Log.d("GCMBaseIntentService", "sendNotification. notificationID : " + notificationID);
		
		if (isSendNotification() == false) {
			Log.d("GCMBaseIntentService", "Use Notification : false");
			return;
		}
		if (TextUtils.isEmpty(imagePath) == false) {
			sendImageNotification(extras, title, message, imagePath, sound, notificationID);
		} else {
			mNotificationManager = (NotificationManager)
					getSystemService(Context.NOTIFICATION_SERVICE);
			Intent gameStartIntent = new Intent(getApplicationContext(), GCMPopupService.class);
			gameStartIntent.putExtras(extras);
			gameStartIntent.putExtra("isShowPopup", false);
			gameStartIntent.putExtra("notificationID", notificationID);
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 
					notificationID, gameStartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			int smallIconId = Utils.getDrawableId(getApplicationContext(), "push_icon");
			if (smallIconId == 0) {
				smallIconId = Utils.getIconResourceID(getApplicationContext());
			}
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					getApplicationContext())
					.a(smallIconId)
					.a(Html.fromHtml(title))
					.b(Html.fromHtml(message))
					.a(pendingIntent)
					.c(2)
					.b(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
					.a(true)
					.a(new NotificationCompat.BigTextStyle()
							.b(Html.fromHtml(message))
							.a(Html.fromHtml(title)));
			
			// Empty and "default" both apply the full defaults, but only when the notification
			// stream volume is above 0. "noSound" leaves the builder as configured above.
			if (TextUtils.isEmpty(sound)) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
					notificationBuilder.b(Notification.DEFAULT_ALL);
				}
			} else if (sound.equals("default")) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
					notificationBuilder.b(Notification.DEFAULT_ALL);
				}
			} else if (sound.equals("noSound")) {
			} else {
				//if Volume is zero, can't show sound. 
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
					notificationBuilder.a(Uri.parse(sound));
				}
			}
			
			mNotificationManager.notify(notificationID, notificationBuilder.a());
		}
	}

	@Override
	protected void onMessage(Context p_Context, Intent p_Intent) {
		Log.d("ZalvovanS.Push", "Push received");
		
		// When PushImpl's notification switch is off, the message is dropped before its extras are
		// read or logged.
		if (PushImpl.isCanUseNotification(p_Context) == false) {
			Log.d("ZalvovanS.Push", 
					"Can not excute setLocalNotification. cause of setting. notificationId=0" +
							", isUse=false");
			return;
		}
		
        startGCMIntentService(p_Intent);
    }

	@Override
	protected void onError(Context p_Context, String p_ErrorID) {
		Log.e("ZalvovanS.Push", "onError. errorId : " + p_ErrorID);
		PushImpl pushImpl = PushImpl.getInstance();
		InitializeListener initializeListener = pushImpl.getInitializeListener();
		if (initializeListener != null) {
			initializeListener.onInitialized(new Result(65538,
						"onRegistered error. errorId : " + p_ErrorID));
			
			pushImpl.setDefaultInitializeListener();
		}
	}
	
	@Override
	protected void onRegistered(Context p_Context, String p_RegistrationID) {
		Log.d("ZalvovanS.Push", "onRegistered. registrationId : " + p_RegistrationID);
		PushImpl pushImpl = PushImpl.getInstance();
		pushImpl.setRegistrationId(p_RegistrationID);
		InitializeListener initializeListener = pushImpl.getInitializeListener();
		if (initializeListener != null) {
			initializeListener.onInitialized(new Result(0, "Success"));
			pushImpl.setDefaultInitializeListener();
		}
    }

	@Override
	protected void onUnregistered(Context p_Context, String p_RegistrationID) {
		Log.w("ZalvovanS.Push", "onUnregistered. registrationId : " + p_RegistrationID);
		PushImpl pushImpl = PushImpl.getInstance();
		pushImpl.setRegistrationId(p_RegistrationID);
		InitializeListener initializeListener = pushImpl.getInitializeListener();
		if (initializeListener != null) {
			initializeListener.onInitialized(new Result(65538,
					"RegistrationId unregistered"));
			pushImpl.setDefaultInitializeListener();
		}
	}
}
