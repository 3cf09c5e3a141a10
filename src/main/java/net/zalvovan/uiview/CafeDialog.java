/*
 * Shows a web page in a dialog, with back, close, progress, title and error views looked up by
 * resource name from a layout. onCreate sets that layout, looks up each view, and starts the page
 * load last. The WebViewClient switches the progress, title, back button and error views around
 * each load, using the shared isError flag. The WebChromeClient shows script alert and confirm
 * boxes as AlertDialogs on the host activity. For file inputs it stores the WebView's callback and
 * opens an image picker, so the host activity has to pass its results to this dialog's
 * onActivityResult for the callback to get the chosen Uri.
 */
package net.zalvovan.uiview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

class CafeDialog extends Dialog {

	private final String TAG = "CafeDialog";

	/**
	 * Request code given to startActivityForResult and checked again in onActivityResult, so that
	 * only the picker's result reaches the stored callbacks.
	 */
	private static final int CAFE_RESULT_CODE = 20150414;

	/**
	 * Serves as the dialog's context, resolves layout and view ids through its application
	 * context, and hosts the script dialogs and the picker.
	 */
	private Activity activity = null;

	WebView webView;
	Button backpressedButton;
	private Button closeButton;
	View errorView;
	TextView titleTextView;
	private ProgressBar progressBar;
	private String cafeUrl = "";
	/**
	 * Set by onReceivedError, cleared by onPageStarted and read by onPageFinished to choose
	 * between the page and the error view.
	 */
	boolean isError = false;
	/**
	 * Callback from the older openFileChooser hooks, which takes a single Uri; it is cleared after
	 * one delivery.
	 */
	ValueCallback valueCallback;
	/**
	 * Callback from onShowFileChooser, which takes a Uri array; it is also cleared after one
	 * delivery.
	 */
	ValueCallback valueCallbackForLollipop;


	public CafeDialog(Activity activity, int theme, String cafeUrl) {
		super(activity, theme);

		this.cafeUrl = cafeUrl;
		this.activity = activity;

		Log.d(TAG, "FreeChargeDialog params\nurl : " + cafeUrl + "\ncafeUrl : " + cafeUrl + "\nactivity : " + activity);
	}

	/**
	 * The button is required because onPageFinished sets its visibility without a null check, so a
	 * missing view fails here at once instead.
	 */
	private void initBackPressedButton() {
		backpressedButton = (Button) findViewById(Utils.getViewId(activity
				.getApplicationContext(), "nm_cafe_view_backpressed"));
		if (backpressedButton == null) {
			throw new Error(
					"nm_cafe_view_backpressed is not found. nm_cafe_view.xml is modified?");
		}

		backpressedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : backpressedButton");
				// Goes back only when there is history; on the start page a tap does nothing.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}

	private void initCloseButton() {
		closeButton = (Button) findViewById(Utils.getViewId(activity
				.getApplicationContext(), "nm_cafe_view_close"));
		if (closeButton == null) {
			throw new Error(
					"nm_cafe_view_close is not found. nm_cafe_view.xml is modified?");
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : closeButton");
				dismiss();
			}
		});
	}

	/**
	 * Takes a View visibility constant and ignores the call when the optional progress bar was not
	 * found.
	 */
	final void setProgressBar(int value)
	{
		if( progressBar == null ) {
			Log.w(TAG, "progressBar is null");
		}
		else {
			progressBar.setVisibility(value);
		}
	}

	/**
	 * Optional view: if it is missing, only a warning is logged and page loads go on without a
	 * spinner.
	 */
	private void initProgressBar() {
		progressBar = (ProgressBar) findViewById(Utils.getViewId(activity
				.getApplicationContext(), "nm_cafe_view_progressbar"));
		if (progressBar == null) {
			Log.w(TAG, "nm_cafe_view_progressbar is "
					+ "not found. nm_cafe_view.xml is modified?");
		}
	}

	/**
	 * Optional at lookup: if it is missing, setTitle skips the title text and only a warning is
	 * logged.
	 */
	private void initTitleTextView() {
		titleTextView = (TextView) findViewById(Utils.getViewId(activity
				.getApplicationContext(), "nm_cafe_view_title"));
		if (titleTextView == null) {
			Log.w(TAG,	"nm_cafe_view_title is not found. " +
							"nm_cafe_view.xml is modified?");
		}
	}

	/**
	 * A tap on the error view reloads the current page, which starts a new load and clears isError
	 * in onPageStarted.
	 */
	private void initErrorView() {
		errorView = findViewById(Utils.getViewId(activity
				.getApplicationContext(), "nm_cafe_view_error_layout"));

		if(errorView == null) {
			Log.w(TAG,	"nm_cafe_view_error_layout is not found. " +
					"nm_cafe_view.xml is modified?");
			return;
		}

		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v(TAG, "errorView click");
				if(webView != null) {
					webView.reload();
				}
			}
		});
	}

	

	/**
	 * Runs last in onCreate, after the views that its client callbacks use have been looked up.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(Utils.getViewId(activity
				.getApplicationContext(), "nm_cafe_view_webview"));
		if (webView == null) {
			throw new Error(
					"nm_cafe_view_webview is not found. nm_cafe_view.xml is modified?");
		}
		// Scripts have to run for the page's alert and confirm calls to reach webChromeClient.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// No onCreateWindow override exists here, so multiple windows stay off and links that ask
		// for a new window load in this WebView.
		webView.getSettings().setSupportMultipleWindows(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

	    // Both clients are set before loadUrl, so the first page's callbacks already go to them.
	    webView.setWebViewClient(webViewClient);
	    webView.setWebChromeClient(webChromeClient);
	    webView.loadUrl(cafeUrl);
	}

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "onPageStarted : " + url);
			// A new load starts without the previous failure, so a reload that succeeds shows the
			// page again.
			isError = false;
			setProgressBar(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		// Copies the loaded page's title into the header; it returns early when the view or the
		// header is missing.
		private void setTitle(WebView view) {
			if(view == null) {
				Log.w(TAG, "webView is null");
				return;
			}

			if(titleTextView == null) {
				Log.w(TAG, "titleTextView is null");
				return;
			}

			String title = view.getTitle();
			titleTextView.setText(title);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v(TAG, "shouldOverrideUrlLoading : " + url);
			// Uses the default result, so this override only logs the URL.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished : " + url);
			setTitle(view);
			setProgressBar(View.GONE);

			// onReceivedError comes before onPageFinished for a failed load, so the flag decides
			// here which view is visible.
			if (isError == true) {
				webView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				titleTextView.setVisibility(View.GONE);
			} else {
				// the start page has nothing to go back to
				if (url.contains(cafeUrl) == true) {
					backpressedButton.setVisibility(View.GONE);
				} else {
					if (webView.canGoBack() == true) {
						backpressedButton.setVisibility(View.VISIBLE);
					} else {
						backpressedButton.setVisibility(View.GONE);
					}
				}

				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.w(TAG, "onReceivedError : " + cafeUrl);
			// Only sets the flag; the views are switched later in onPageFinished.
			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};

	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
			// The JsResult must be resolved, so when there is no activity to show a dialog on, it
			// is cancelled at once and the script does not wait.
			if (activity == null) {
				Log.w(TAG, "onJsConfirm. activity is null");
				result.cancel();
			} else if (activity.isFinishing()) {
				Log.w(TAG, "onJsConfirm. activity is finishing");
				result.cancel();
			} else {
				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}

						})
						.create()
						.show();
			}
			// Returning true tells the WebView that this client resolves the result itself.
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			if (activity == null) {
				Log.w(TAG, "onJsAlert. activity is null");
				result.cancel();
			} else if (activity.isFinishing()) {
				Log.w(TAG, "onJsAlert. activity is finishing");
				result.cancel();
			} else {
				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.confirm();
							}
						})
						.create()
						.show();
			}
			return true;
		}

	    //For Android < 3.0
		public void openFileChooser(ValueCallback uploadMsg) {
	        Log.v(TAG, "openFileChooser For Android < 3.0");
			if (Utils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == false)
				Log.w(TAG, Manifest.permission.READ_EXTERNAL_STORAGE + " permission denied");
			else {
				valueCallback = uploadMsg;
				openSelectImage();
			}
	    }

	    // For 3.0+
	    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
	        Log.v(TAG, "openFileChooser For For Android 3.0+");
			if (Utils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == false)
				Log.w(TAG, Manifest.permission.READ_EXTERNAL_STORAGE + " permission denied");
			else {
				valueCallback = uploadMsg;
				openSelectImage();
			}
	    }

		//For Android > 4.1.1
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	        Log.v(TAG, "openFileChooser For For Android 4.1+");
			if (Utils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == false)
				Log.w(TAG, Manifest.permission.READ_EXTERNAL_STORAGE + " permission denied");
			else {
				valueCallback = uploadMsg;
				openSelectImage();
			}
		}

		//For Android 5.0
	    @Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
	        Log.v(TAG, "onShowFileChooser");

			if (Utils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == false) {
					Log.w(TAG, Manifest.permission.READ_EXTERNAL_STORAGE + " permission denied");
					return false;
			}

			valueCallbackForLollipop = filePathCallback;
			openSelectImage();
	        return true;
	    }

		// Asks for an openable image of any image type. The result goes to the host activity's
		// onActivityResult, not to this dialog.
		private void openSelectImage() {
			if (activity == null) {
				Log.e(TAG, "activity is null");
				return;
			}

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			activity.startActivityForResult(intent, CAFE_RESULT_CODE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; after it the feature can no longer be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getLayoutId(activity.getApplicationContext(),
				"nm_cafe_view"));

		// Logs only whether a cookie exists for the start URL, not its value.
		Log.d(TAG, "cookie : " + (CookieManager.getInstance().getCookie(cafeUrl) != null ? "present" : "null"));

		// The optional views come first, then the required ones, which throw an Error if missing,
		// and initWebView last because it starts the load.
		initProgressBar();
		initBackPressedButton();
		initCloseButton();
		initTitleTextView();
		initErrorView();
		initWebView();
	}


	@Override
	public void onBackPressed() {
		if(webView != null && webView.canGoBack()) {
			webView.goBack();
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * Only results with CAFE_RESULT_CODE are handled. Each callback is delivered once and then
	 * cleared, so a later result cannot call it again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAFE_RESULT_CODE) {
			if (valueCallback != null) {
				// A pick that returns no Intent delivers null and returns, which also skips the
				// branch for the newer callback.
				if(data == null) {
					valueCallback.onReceiveValue(null);
					valueCallback = null;

					Log.w(TAG, "data is null");
					return;
				}

				// Any result other than RESULT_OK gives a null Uri, even when an Intent came back.
				Uri result = (data != null && resultCode == Activity.RESULT_OK) ?
						data.getData() : null;

				valueCallback.onReceiveValue(result);
				valueCallback = null;
			}

			if (valueCallbackForLollipop != null) {
				if(data == null) {
					valueCallbackForLollipop.onReceiveValue(null);
					valueCallbackForLollipop = null;

					Log.w(TAG, "data is null");
					return;
				}

				Uri result = (data != null && resultCode == Activity.RESULT_OK) ?
						data.getData() : null;

				// The newer callback expects an array, so the single chosen Uri is wrapped as a
				// one-element array.
				Uri[] callbackUri = new Uri[] {result};
				valueCallbackForLollipop.onReceiveValue(callbackUri);
				valueCallbackForLollipop = null;
			}
		}
	}
}
