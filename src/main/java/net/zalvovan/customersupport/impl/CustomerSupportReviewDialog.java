/*
 * Shows a review page in a JavaScript-enabled WebView inside a dialog with title, back, close,
 * progress and error views. When the page navigates to any url containing resultUrl, the dialog
 * sets isSendReview and dismisses itself without loading that page. Callers read getIsSendReview
 * after the dialog closes to learn whether a review was sent. isError is set in onReceivedError
 * and cleared only after onPageFinished has shown the error layout.
 */
package net.zalvovan.customersupport.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

/**
 * Review WebView dialog
 * 
 * 
 */
class CustomerSupportReviewDialog extends Dialog {

	static final String TAG = CustomerSupportReviewDialog.class.getName();

	private Activity activity;
	private String url;
	/**
	 * Derived in the constructor and kept after dismiss clears url, so the result check still
	 * works.
	 */
	String resultUrl;
	boolean isError = false;
	/**
	 * Gates only the url logging in onPageStarted and shouldOverrideUrlLoading.
	 */
	boolean isLogging = false;
	/**
	 * Becomes true only when the result url is reached and is never reset, so it stays true once
	 * set.
	 */
	boolean isSendReview = false;

	/**
	 * CustomerSupportReviewDialog constructor
	 * 
	 * @param activity
	 *            Activity
	 */
	@SuppressWarnings("deprecation")
	public CustomerSupportReviewDialog(Activity activity, int theme, String url) {
		super(activity, theme);
		this.activity = activity;
		this.url = url;
		resultUrl = url + "/result";
	}

	/**
	 * Call before show so the first load is logged.
	 */
	public void setIsLogging(boolean isLogging) {
		this.isLogging = isLogging;
	}

	/**
	 * False if the user closed the dialog, pressed back or never reached the result url.
	 */
	public boolean getIsSendReview() {
		return isSendReview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flags = activity.getWindow().getAttributes().flags;
		// Each flag set on the activity window is copied to the dialog window.
		getWindow().setFlags(flags, flags);

		setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_review"));

		final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id",
				"nm_customersupport_progressbar"));
		final View errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id",
				"nm_customersupport_error_layout"));
		final WebView webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(),
				"id", "nm_customersupport_webview"));
		webView.getSettings().setJavaScriptEnabled(true);

		/**
		 * Back button event
		 */
		final Button backButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(),
				"id", "nm_customersupport_backpressed"));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});

		/**
		 * Close button event
		 */
		Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id",
				"nm_customersupport_close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomerSupportReviewDialog.this.cancel();
				CustomerSupportReviewDialog.this.dismiss();
			}
		});
		// Final local because the WebViewClient below captures it.
		final TextView titleTextView = (TextView) findViewById(
				Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_title"));

		/**
		 * Review WebView; reaching the result page marks the review as sent
		 */
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				if (isLogging) {
					Log.i(TAG, "url "+ url);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isLogging) {
					Log.i(TAG, "shouldOverrideUrlLoading url "+ url);
				}

				// Checked first, so the result page never loads or shows progress. contains also
				// matches the result url with a query string.
				if (url.contains(resultUrl)) {
					isSendReview = true;
					// Ends the dialog straight away; the flag is already set for the caller to
					// read.
					CustomerSupportReviewDialog.this.dismiss();
					return true;
				}

				progressBar.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				setTitle(view);

				// The progress bar is hidden whether or not the load failed.
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				// isError is reset here once the error layout is shown, so a later page that loads
				// fine is shown normally.
				if (isError) {
					webView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					isError = false;
				} else {
					// The back button follows history alone; there is no home-page exception here.
					if (webView.canGoBack()) {
						backButton.setVisibility(View.VISIBLE);
					} else {
						backButton.setVisibility(View.GONE);
					}
					webView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}

			private void setTitle(WebView view) {
				if (view == null) {
					Log.e(TAG, "webView is null");
					return;
				}

				if (titleTextView == null) {
					Log.e(TAG, "titleTextView is null");
					return;
				}

				String title = view.getTitle();
				titleTextView.setText(title);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Not cleared in onPageStarted, so the error stays set until the next
				// onPageFinished shows the error layout.
				isError = true;

				if (webView.canGoBack()) {
					backButton.setVisibility(View.VISIBLE);
				} else {
					backButton.setVisibility(View.GONE);
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// A default chrome client leaves JS dialogs and console messages to the WebView's own
		// handling.
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.loadUrl(url);
	}

	@Override
	public void dismiss() {
		// Clears references on every close, including the one after the result url.
		activity = null;
		url = null;
		super.dismiss();
	}
}
