/*
 * Hosts a JavaScript-enabled WebView in a dialog that takes its window flags from the activity,
 * with a title bar, back and close buttons, a progress bar and an error layout. The WebViewClient
 * drives those views for each page load through the shared isError flag, which onPageStarted
 * clears, onReceivedError sets and onPageFinished reads. Links containing the market prefix go to
 * the activity as ACTION_VIEW intents instead of loading in the page. A file input starts an image
 * chooser on the activity, and the activity must pass the result to onActivityResult, which hands
 * one Uri or null to the stored callback. Call setConsultHomeUrl before the first page finishes,
 * because String.contains throws when given null.
 */
package net.zalvovan.customersupport.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

/**
 * Customer support WebView dialog
 * @see Activity
 *
 */
class CustomerSupportDialog extends Dialog {

	/**
	 * The class's full name, used as the log tag.
	 */
	static final String TAG = CustomerSupportDialog.class.getName();

    Activity activity;
    /**
     * Matched with contains, not startsWith, so the prefix counts anywhere in a url.
     */
    private final String MARKET_LINK_URL = "market://details?id=";
    String url;
    String consultHomeUrl;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished sees only errors from
     * the current load.
     */
    boolean isError = false;

    WebView webView;
    TextView titleTextView;
    /**
     * Holds the page's upload callback from openFileChooser until onActivityResult; it is null
     * when no pick is pending.
     */
    ValueCallback valueCallback;

    /**
     * CustomerSupportDialog constructor
     * @param activity Activity
     * @param theme theme of the Dialog
     */
    @SuppressWarnings("deprecation")
	public CustomerSupportDialog(Activity activity, int theme, String url) {
        // The theme comes from the caller and is passed on unchanged.
        super(activity, theme);
        this.activity = activity;
        this.url = url;
    }

    /**
     * Used as a substring: a page whose url contains it hides the back button, and tapping the
     * title loads it.
     */
    public void setConsultHomeUrl(String consultHomeUrl){
    	this.consultHomeUrl = consultHomeUrl;
	}

    @SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int flags = activity.getWindow().getAttributes().flags;
        // The mask equals the flags, so each flag set on the activity window, such as fullscreen,
        // is set on the dialog too; flags the activity lacks are not cleared.
        getWindow().setFlags(flags, flags);

        // Layout and view ids are looked up by name at run time through Utils.getResourceId.
        setContentView( Utils.getResourceId( activity.getApplicationContext(), "layout", "nm_customersupport" ) );


        final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_progressbar"));
        final View errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_error_layout"));
        webView = (WebView)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_webview"));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);

        /**
         * Back button event
         */
        final Button backButton = (Button)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_backpressed"));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Navigates only when there is history; onPageFinished and onReceivedError decide
                // whether the button is visible.
                if ( webView.canGoBack() ) {
                	webView.goBack();
                }
            }
        });

        /**
         * Close button event
         */
        Button closeButton = (Button)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The dismiss override also clears activity and url.
            	CustomerSupportDialog.this.cancel();
            	CustomerSupportDialog.this.dismiss();
            }
        });

        /**
         * Page title; tapping it returns to the consult home page
         */
        titleTextView = (TextView)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_title"));
        titleTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = webView.getUrl();
                if( !TextUtils.isEmpty(url) && !url.contains(consultHomeUrl) ) {
                	webView.loadUrl(consultHomeUrl);
                }
            }
		});

        /**
         * Customer support WebView
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted : " + url);
            	progressBar.setVisibility(View.VISIBLE);
                // Clears an error left by the previous page so it can't show the error layout for
                // this one.
                isError = false;
                super.onPageStarted(view, url, favicon);
            }

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v(TAG, "onPageFinished : " + url);

				// The title is taken from the finished page, even when the load failed.
				setTitle(view);

                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // True only if onReceivedError fired after this load's onPageStarted.
                if( isError ) {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    Log.v(TAG, "consultHomeUrl : " + url);
                    // On the home page the back button is hidden even if history exists; elsewhere
                    // it follows canGoBack.
                    if ( url.contains(consultHomeUrl) ){
                        backButton.setVisibility(View.GONE);
                    } else {
                        if(webView.canGoBack()) {
                            backButton.setVisibility(View.VISIBLE);
                        } else {
                            backButton.setVisibility(View.GONE);
                        }
                    }
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
				super.onPageFinished(view, url);
			}

            private void setTitle(WebView view) {
                if(view == null) {
                    Log.e(TAG, "webView is null");
                    return;
                }

                if(titleTextView == null) {
                    Log.e(TAG, "titleTextView is null");
                    return;
                }

                String title = view.getTitle();
                titleTextView.setText(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.v(TAG, "shouldOverrideUrlLoading : " + url);

                if(url.contains(MARKET_LINK_URL)) {
                	try {
                		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                		activity.startActivity(intent);
                	} catch (Exception e){
                		e.printStackTrace();
                	}
                	return true;
                } else {
                	// Links the page keeps are loaded by the WebView, and the progress bar is
                	// shown right away.
                	progressBar.setVisibility(View.VISIBLE);
                	return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError : " + url);
                // Read by onPageFinished, which then hides the WebView and shows the error layout.
                isError = true;

                // The back button stays usable on an error page when there is history to return
                // to.
                if(webView.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.w(TAG, "onJsAlert : " + message);
                // Cancelling the result and returning true resolves the alert without showing one,
                // so page script does not wait. activity is null after dismiss.
                if (activity == null) {
                    Log.w("webview", "this activity is null");
                    result.cancel();
                    return true;
                }
                else if (activity.isFinishing()) {
                    Log.w("webview", "this activity is closed");
                    result.cancel();
                    return true;
                }
                // The dialog can't be cancelled, so the JsResult is resolved only through OK,
                // which confirms it.
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Log.w(TAG, "onJsConfirm : " + message);
                if (activity == null) {
                    Log.w("webview", "this activity is null");
                    result.cancel();
                    return true;
                }
                else if (activity.isFinishing()) {
                    Log.w("webview", "this activity is closed");
                    result.cancel();
                    return true;
                }
                // OK confirms, so the page's confirm() gets true; Cancel gives false. Back can't
                // close the dialog without an answer.
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the error log with line number and source.
                Log.e("Console Webview", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Returning true marks the message handled, so WebView does not log it again
                // itself.
                return true;
            }

			// opens an image picker for file inputs in the page
			public void openFileChooser(ValueCallback uploadMsg) {
				// Stored before the chooser starts so onActivityResult can deliver to it. A second
				// call replaces an earlier pending callback.
				valueCallback = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// The result reaches the activity with UPLOAD_FILE_REQUEST_CODE, and the activity
				// has to forward it to this dialog's onActivityResult.
				activity.startActivityForResult(
						Intent.createChooser(intent, "File Chooser"),
						CustomerSupportImpl.UPLOAD_FILE_REQUEST_CODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}
        });

        // Loaded after both clients are set, so the first load already updates progress, title and
        // buttons.
        webView.loadUrl(url);
    }

    @Override
    public void dismiss() {
    	// onCreate and the chrome client both read activity. Once it is null, JS alerts and
    	// confirms are cancelled without being shown.
    	activity = null;
    	url = null;
    	super.dismiss();
    }

    @Override
    public void onBackPressed() {
    	/**
    	 * Go back in the WebView if it has history,
    	 * otherwise use the default back handling.
    	 */
        if (webView != null && webView.canGoBack()) {
            // Back walks the WebView history first and closes the dialog only when there is none.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (valueCallback != null) {
            // requestCode is not checked. A cancelled pick or missing intent delivers null, and
            // success delivers intent.getData().
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            valueCallback.onReceiveValue(result);
            // Cleared so one pick is delivered only once; later results are ignored until
            // openFileChooser runs again.
            valueCallback = null;
        }
    }
}
