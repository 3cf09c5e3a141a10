/*
 * Shows an incoming push as an overlay window drawn over other apps, or, when the sender asks for
 * no popup, opens its target at once. onStartCommand reads the push fields from the intent extras
 * into the instance fields, builds the overlay from layout and view ids looked up by name, and
 * adds it through the WindowManager. The Run button, and the no-popup path, go through
 * startActivity(int), which logs the execution, launches the app or the push url, cancels the
 * notification and stops the service. The close button only removes the overlay.
 */
package net.zalvovan.push;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.push.impl.PushNetwork;
import net.zalvovan.push.impl.PushNetwork.GetBitmapListener;
import net.zalvovan.util.AlarmWakeLock;
import net.zalvovan.util.Utils;

import org.xmlpull.v1.XmlPullParser;

public class GCMPopupService extends Service {
	final private static String TAG = "net.zalvovan.push.GCMPopupService";
	
	/**
	 * Set in onStartCommand before removePushLayout is first called, so removePushLayout must not
	 * run before a start command has reached that point.
	 */
	private WindowManager windowManager;
	/**
	 * Holds the overlay last added to the window; a new push first removes it so two popups never
	 * stack.
	 */
	private View pushLayout;
	
	private String title;
	private String message;
	private String imageUrl;
	private String url;
	/**
	 * pushId defaults to 0 and csId, hId and sId to -1 when absent from the extras; all four are
	 * passed unchanged to ZalvovanLog.receivedPushExecute.
	 */
	private long pushId;
	private long csId;
	private long hId;
	private long sId;
	
	/**
	 * PopUp 레이아웃 삭제
	 */
	final void removePushLayout() {
		// Nothing is removed when no layout was ever inflated; the field is not cleared
		// afterwards.
		if (pushLayout != null) {
			windowManager.removeView(pushLayout);
		}
	}

	/**
	 * nmconfiguration.xml 파일에서 gameCode를 추출함.
	 * @param parser XmlPullParser
	 * @return game code
	 */
	private String loadGameCode(XmlPullParser parser) {
		// Stays empty when the XML has no gameCode tag or parsing throws, so the execution log is
		// still sent, without a game code.
		String ret = "";
		int eventType;
		String name = null;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Remembers the most recent start tag; end tags do not reset it, so a TEXT event
				// is matched against the last opened element. For <gameCode>ABC</gameCode> the
				// result is "ABC", and a later matching TEXT would overwrite it.
				if (eventType == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if (name.equalsIgnoreCase("gameCode")) {
						ret = parser.getText();
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.w(TAG, "nmconfiguration.xml file parsing fail. Send log with no gameCode.");
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * PushLayout의 Run 버튼을 클릭하거나 팝업 없이 실행될 경우 호출됨.
	 * @param notificationID 취소할 notification ID
	 */
	private void startActivity(int notificationID) {
		Log.v(TAG, "startActivity : " + notificationID);
		Intent startappIntent = null;

		// Looks the config up by name at runtime; 0 means the app ships no nmconfiguration.xml,
		// and then only the execution log is skipped, not the launch.
		int nm_xml = getResources().getIdentifier("nmconfiguration", "xml", getPackageName());
		if (nm_xml == 0) {
			Log.w(TAG, "nmconfiguration.xml file is not found.");
		} else {
			ZalvovanLog.receivedPushExecute(this, loadGameCode(getResources().getXml(nm_xml)), pushId, csId, hId, sId);
		}
		
		// With no url the app's own launcher activity is brought up, SINGLE_TOP reusing it if
		// already on top; with a url, ACTION_VIEW lets the system pick a handler.
		if (TextUtils.isEmpty(url)) {
			String pkgName = this.getPackageName();
			startappIntent = this.getPackageManager().getLaunchIntentForPackage(pkgName);
			startappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			startappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Calls the framework startActivity(Intent), not this int overload; NEW_TASK is set above
		// because a Service has no task of its own.
		startActivity(startappIntent);

		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// The Run button passes 0, so only a notification posted with id 0 is cancelled on that
		// path.
		notificationManager.cancel(notificationID);	
		this.stopSelf();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		if (Configuration.getContext() == null) {
			android.util.Log.w(TAG, "Configuration.getContext is null");
			Configuration.setContext(getApplicationContext());
		}
		Log.d(TAG, "GCMPopupService onStartCommand");
		
		// The default result from super can make the system restart the service with a null
		// intent; such a start just stops.
		if (intent == null) {
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		boolean isShowPopup = true;
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			this.title =  bundle.getString("title");
			this.message =  bundle.getString("message");
			this.imageUrl = bundle.getString("imageUrl");
			this.url = bundle.getString("url");
			this.pushId = bundle.getLong("pushId" , 0);
			this.csId = bundle.getLong("csId", -1);
			this.hId = bundle.getLong("hId", -1);
			this.sId = bundle.getLong("sId", -1);
			isShowPopup = bundle.getBoolean("isShowPopup", true);
			// The no-popup path needs neither the overlay permission nor the layout;
			// notificationID defaults to 0 when absent.
			if (isShowPopup == false) {
				int notificationId = bundle.getInt("notificationID");
				startActivity(notificationId);
				this.stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}
		
		// Without the overlay permission the push is dropped here, with no fallback launch.
		if(Utils.checkPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) == false) {
			this.stopSelf();	
			return super.onStartCommand(intent, flags, startId);
		}
		
		AlarmWakeLock.releaseWakeLock();
		
		windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		
		// Replaces any overlay still shown from an earlier push before inflating the new one.
		removePushLayout();

		int resId = Utils.getResourceId(getApplicationContext(), "layout", "nm_push_layout");
		if (resId == 0) {
			Log.e("ZalvovanS.Push", "Layout not found : " + "nm_push_layout" + ".xml");
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		pushLayout = LayoutInflater.from(getApplicationContext()).inflate(resId, null);
		
		int pushCloseResId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_close");
		Button pushClose = (Button)pushLayout.findViewById(pushCloseResId);
		// Only ACTION_UP removes the overlay and consumes the event; every other action returns
		// false, and stopSelf is requested on each event.
		pushClose.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				boolean result = false;
				if (MotionEvent.ACTION_UP == e.getAction()) {
					removePushLayout();
					stopSelf();
					result = true;
				} else {
					stopSelf();
				}
				return result;
			}
		});
		
		int pushRunResId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_run");
		Button pushRun = (Button)pushLayout.findViewById(pushRunResId);
		pushRun.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				boolean result = false;
				if (MotionEvent.ACTION_UP == e.getAction()) {
					removePushLayout();
					stopSelf();
					// Runs after the overlay is gone and passes 0 as the notification id to
					// cancel.
					startActivity(0);
					result = true;
				} else {
					stopSelf();
				}
				return result;
			}
		});
		
		int pushTitleResId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_title");
		TextView pushTitle = (TextView)pushLayout.findViewById(pushTitleResId);
		// Title and message are rendered as HTML; an empty one hides its view instead of leaving a
		// blank line.
		if(TextUtils.isEmpty(title)) {
			pushTitle.setVisibility(View.GONE);
		} else {
			pushTitle.setText(Html.fromHtml(title));
		}
		
		int pushMessageResId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_message");
		TextView pushMessage = (TextView)pushLayout.findViewById(pushMessageResId);
		if(TextUtils.isEmpty(message)) {
			pushMessage.setVisibility(View.GONE);
		} else {
			pushMessage.setText(Html.fromHtml(message));
		}

		int pushImageResId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_image");
		final ImageView pushImage = (ImageView)pushLayout.findViewById(pushImageResId);
		if (TextUtils.isEmpty(imageUrl)) {
			pushImage.setVisibility(View.GONE);
		} else {
			// An image push shows only the image: title and message are hidden even if present,
			// and a failed download (any result other than 0) hides the image too.
			pushTitle.setVisibility(View.GONE);
			pushMessage.setVisibility(View.GONE);
			PushNetwork.getBitmap(getApplicationContext(), imageUrl, new GetBitmapListener() {
				@Override
				public void onGet(final int result, final Bitmap bitmap) {
					// A download answers on its network thread, so the image is set on the UI thread.
					pushImage.post(new Runnable() {
						@Override
						public void run() {
							if(result == 0) {
								pushImage.setImageBitmap(bitmap);
							} else {
								pushImage.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		}
		
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// TYPE_PHONE draws above other apps, which is why the overlay permission was checked;
		// FLAG_NOT_FOCUSABLE keeps key input going to the window behind.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.TYPE_PHONE,
				LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager wm = (WindowManager)(this.getSystemService(Context.WINDOW_SERVICE));
		wm.addView(pushLayout, layoutParams);
		
	    // Stop is requested right after adding; the overlay is removed only by the buttons through
	    // removePushLayout.
	    this.stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {

		// Start-only service; binding is not supported.
		return null;
	}
	
    @Override
	public void onDestroy() {
    	Log.v(TAG, "onDestroy");
    	super.onDestroy();
	}
}
