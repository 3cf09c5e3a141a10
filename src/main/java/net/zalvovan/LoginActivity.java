/*
 * Shows the login web page in a WebView and watches its navigation for the completion path.
 * onCreate calls setUi first, so the WebView and header views exist, then builds the login URL
 * from session values and loads it. When a page starting to load contains loginUrl plus
 * completeUrl, getChannelInfo copies the user number, public token and persistent token from that
 * URL's cookies into SessionDataManager, and the activity finishes with result 0. The isError flag
 * is set by load errors and read when a page finishes, to choose between the web view and the
 * error view. Back navigation walks WebView history first and finishes with result 131073 once
 * none is left.
 */
package net.zalvovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

/**
 * WebView is used for the login page.<br>
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoginActivity extends Activity {

	final String TAG = LoginActivity.class.getName();
	
	/**
	 * Appended to loginUrl and compared with the scheme stripped, so the completion page matches
	 * over either http or https.
	 */
	private final String completeUrl = "/catchLogin";

	WebView webView;
	String loginUrl;
	TextView title;
	View errorView;
	View progress;
	/**
	 * Reset at each page start, set by onReceivedError, and read in onPageFinished, so only an
	 * error during the current load shows the error view.
	 */
	boolean isError = false;

	/**
	 * Splits the cookie string for the URL on ';' into key=value pairs and matches keys by
	 * substring. Because of this, the space left after "; " does not stop a match. For example,
	 * "a=1; UserNumber=42" stores "42" as the channel ID. A key holding more than one of the names
	 * only takes the first branch it matches.
	 */
	final void getChannelInfo(String url) {
		
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String cookies = cookieManager.getCookie(url);
		
		Log.v(TAG, "cookies : " + (null != cookies));
		
		if (cookies != null) {
			String ca[] = cookies.split(";");
			
			for (String cookie : ca) {
				// Split on the first '=' only, so a value holding '=' is kept whole in c[1].
				String c[] = cookie.split("=", 2);
				// Only entries that carry a value after '='
				if (1 < c.length) {
					String key = c[0];
					if (key.contains("UserNumber")) {
						String channelID = c[1];
						
						Log.v(TAG, "channelID : " + channelID);
						
						SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, channelID);
					} else if (key.contains("PublicToken")) {
						String channelToken = c[1];
						
						Log.v(TAG, "channelToken received");
						
						SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, channelToken);
					} else if (key.contains("PersistentToken")) {
						String persistentToken = c[1];
						
						Log.v(TAG, "PersistentToken received");
						
						SessionDataManager.setPersistentToken(getApplicationContext(), persistentToken);
					}
				}
			}
		}
	}

	/**
	 * Must run before onCreate touches webView. requestWindowFeature has to come before
	 * setContentView, or Android throws.
	 */
	private void setUi() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Layout and view IDs are looked up by name at runtime through Utils, so these strings
		// must match resource names in the app.
		setContentView(Utils.getLayoutId(getApplicationContext(), "nm_login_activity"));
		errorView = findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_error"));
		progress = findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_progress_bar"));
		
		webView = (WebView) findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_webview"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		// No cache and no saved form data, so each visit fetches the login page fresh and keeps no
		// typed credentials.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				if (error != null) {
					Log.w(TAG, "error " + error);
				}
				
				if (handler != null) {
					Log.w(TAG, "handler " + handler);
					// Cancelling the handler stops the load on any certificate error instead of
					// showing the page.
					handler.cancel();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v(TAG, "onPageStarted " + url);
				
				isError = false;
				
				// The login page redirects to the completion URL once the login is done
				if (url.contains(getUrlWithoutProtocol(loginUrl + completeUrl))) {
					// Cookies are read here, before finish(), while the completion URL's cookies
					// are set; the page itself is never shown.
					getChannelInfo(url);
					setResult(0);
					finish();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v(TAG, "onPageFinished " + url);
				
				String title = view.getTitle();
				LoginActivity.this.title.setText(title);
				
				// onPageFinished follows any onReceivedError of the same load, so the flag
				// reflects that load.
				if (isError) {
					webView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v(TAG, "shouldOverrideUrlLoading " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.v(TAG, "onReceivedError " + failingUrl);
				
				isError = true;
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				Log.v(TAG, "onJsAlert " + message);
				
				// Returning true means the app owns the dialog, so every path must confirm or
				// cancel result, or the page's script stays blocked. While finishing, no dialog
				// can be shown, so it is cancelled at once.
				if (isFinishing()) {
					Log.w(TAG, "onJsAlert. activity is finishing");
					result.cancel();
				} else {
					
					new AlertDialog.Builder(LoginActivity.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					})
					.create()
					.show();
				}
				
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				Log.v(TAG, "onJsConfirm " + message);
				
				// Same rule as onJsAlert: each button and the cancel listener answer result
				// exactly once.
				if (isFinishing()) {
					Log.w(TAG, "onJsConfirm. activity is finishing");
					result.cancel();
				} else {
					
					new AlertDialog.Builder(LoginActivity.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNegativeButton(android.R.string.cancel,
							new AlertDialog.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					})
					.create()
					.show();
				}
				
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays visible for any value under 100 and hides once the load reports
				// 100.
				if (100 <= newProgress) {
					progress.setVisibility(View.GONE);
				} else {
					progress.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		title = (TextView) findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_title"));

		Button btn = (Button) findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_backpress_button"));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Matches onBackPressed, so the header button and the system back key behave
				// alike.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					setResult(131073);
					finish();
				}
			}
		});
		
		btn = (Button) findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_refresh_button"));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setUi();

		SessionImpl session = SessionImpl.getInstance();
		// This base URL serves both for the initial load and for the completion match in
		// onPageStarted.
		loginUrl = session.getUrl("loginUrl");
		
		CookieManager cookieManager = CookieManager.getInstance();
		
		Log.v(TAG, "cookie : " + (null != cookieManager.getCookie(loginUrl)));
		
		StringBuffer loadUrl = new StringBuffer();
		loadUrl.append(loginUrl).append("/login");
		loadUrl.append("?locale=" + Locale.getDefault().toString());
		loadUrl.append("&gameCode=" + Configuration.getGameCode());
		loadUrl.append("&trackingId=" + session.getTrackingID());
		loadUrl.append("&encryptedDeviceKey=" + session.getDeviceKey());
		loadUrl.append("&nmDeviceKey=" + Utils.getAndroidID(getApplicationContext()));

		webView.loadUrl(loadUrl.toString());
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(131073);
			super.onBackPressed();
		}
	}

	final String getUrlWithoutProtocol(String url) {
		String path = null;
		if (null == url) {
			path = null;
		} else {
			int resIdx = url.indexOf(':');
			if (-1 == resIdx) {
				path = url;
			} else {
				path = url.substring(resIdx);
			}
		}
		return path;
	}
}
