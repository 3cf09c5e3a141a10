/*
 * Shows a web page inside a dialog, with a WebView, a title bar, a back button, a close button, a
 * progress bar and an error view, all taken from a layout that is looked up by name at runtime.
 * onCreate sets that layout and then looks up each view in turn, ending with the WebView, which
 * starts loading the URL. The WebViewClient and WebChromeClient fields are built when the object
 * is constructed and are attached in initWebView. The isError flag links the callbacks:
 * onReceivedError sets it, onPageStarted clears it, and onPageFinished reads it to show either the
 * page or the error view. JavaScript alert and confirm prompts are shown as native dialogs on the
 * owning activity.
 */
package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

class FanpageDialog extends Dialog {

    private final String TAG = "FanpageDialog";

    /**
     * Used to resolve resource ids by name and as the context for the JavaScript dialogs.
     */
    Activity activity = null;
    /**
     * Loaded first and later matched by substring in onPageFinished to decide whether the back
     * button is shown.
     */
    String fanPageUrl = "";

    WebView webView = null;
    TextView titleTextView = null;
    Button backpressedButton = null;
    private Button closeButton = null;
    View errorView = null;
    private ProgressBar progressBar = null;

    /**
     * Written and read only by the WebViewClient callbacks, so it describes the load that is
     * currently in progress.
     */
    boolean isError = false;

    /**
     * Only stores its arguments; the views are not looked up until onCreate has set the content
     * view.
     */
    public FanpageDialog(Activity activity, int theme, String fanPageUrl) {
        super(activity, theme);

        this.fanPageUrl = fanPageUrl;
        this.activity = activity;

        Log.d(TAG, "FanpageDialog params\n"
                + "\n" + "cafeUrl : " + fanPageUrl
                + "\n" + "activity : " + activity
        );
    }

    private void initBackPressedButton() {

        this.backpressedButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_backpressed"));
        // The back button is required, so a missing id throws instead of only logging, as the
        // progress bar, title and error view do.
        if (this.backpressedButton == null) {
            throw new Error("nm_fanpage_view_backpressed is not found. nm_fanpage_view.xml is modified?");
        }

        backpressedButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Log.d(TAG, "User Click : backpressedButton");
                if (webView != null) {
                    // When there is no history the click does nothing; the dialog is closed only
                    // by the close button or the back key.
                    if (webView.canGoBack() == true) {
                        webView.goBack();
                    }
                }
            }
        });
    }

    private void initCloseButton() {

        this.closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_close"));
        if (this.closeButton == null) {
            throw new Error("nm_fanpage_view_close is not found. nm_fanpage_view.xml is modified?");
        }

        this.closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Log.d(TAG, "User Click : closeButton");
                dismiss();
            }
        });
    }

    /**
     * Package-private because the WebViewClient calls it; when the layout had no progress bar it
     * only logs and returns.
     */
    final void setProgressBar(int visibility) {

        if (this.progressBar == null) {
            Log.w(TAG, "progressBar is null");
            return;
        }

        this.progressBar.setVisibility(visibility);
    }

    private void initProgressBar() {

        this.progressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_progressbar"));
        if (this.progressBar == null) {
            // Only a warning, since setProgressBar checks for null before each use.
            Log.w(TAG, "nm_fanpage_view_progressbar is not found. nm_fanpage_view.xml is modified?");
        }
    }

    private void initTitleTextView() {

        this.titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_title"));
        if (this.titleTextView == null) {
            Log.w(TAG, "nm_fanpage_view_title is not found. nm_fanpage_view.xml is modified?");
        }
    }

    private void initErrorView() {

        this.errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_error_layout"));
        if (this.errorView == null) {
            Log.w(TAG, "nm_fanpage_view_error_layout is not found. nm_fanpage_view.xml is modified?");
        } else {
            // Tapping the error view reloads the page, and onPageStarted then clears isError so
            // the new load starts without the old error.
            this.errorView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    Log.v(TAG, "errorView click");
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        this.webView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_webview"));
        if (this.webView == null) {
            throw new Error("nm_fanpage_view_webview is not found. nm_fanpage_view.xml is modified?");
        }

        // Page scripts need this to run, and their alert and confirm calls reach webChromeClient.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // No onCreateWindow override exists here, so multiple windows stay off and links that
        // ask for a new window load in this WebView.
        this.webView.getSettings().setSupportMultipleWindows(false);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Both clients are attached before loadUrl so that the callbacks for the first page are
        // received.
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);
        this.webView.loadUrl(this.fanPageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_fanpage_view"));

        String cookie = CookieManager.getInstance().getCookie(this.fanPageUrl);
        // Only whether a cookie exists is logged, never its value
        Log.d(TAG, "cookie : " + (cookie != null ? "present" : "null"));

        // View Initializing.
        this.initProgressBar();
        this.initBackPressedButton();
        this.initCloseButton();
        this.initTitleTextView();
        this.initErrorView();
        // Runs last because it starts the load, and the page callbacks use the views looked up
        // above.
        this.initWebView();
    }



    @Override
    public void onBackPressed() {

        // The back key moves back through the WebView history first, and dismisses the dialog only
        // when there is nothing to go back to.
        if (this.webView != null && this.webView.canGoBack() == true) {
            this.webView.goBack();

        } else {
            super.onBackPressed();
        }
    }

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.v(TAG, "onPageStarted : " + url);
            // Reset at the start of each load so that an error from an earlier page doesn't hide a
            // page that loads correctly.
            isError = false;
            setProgressBar(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        // Copies the loaded page's title into the title bar, and skips the copy when either view
        // is missing.
        private void setTitle(WebView webView) {

            if (webView == null) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            String title = webView.getTitle();
            titleTextView.setText(title);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            // The default implementation returns false, so the WebView loads every link itself
            // rather than passing it to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.v(TAG, "onPageFinished : " + url);
            setTitle(view);
            setProgressBar(View.GONE);
            // onReceivedError for this load has already set the flag, so the page is hidden and
            // the tappable error view is shown instead.
            if (isError == true) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);

            } else {

                // This is a substring test, so a finished URL that is fanPageUrl followed by a
                // query string also counts as the start page and hides the back button.
                if (url.contains(fanPageUrl)) {
                    backpressedButton.setVisibility(View.GONE);

                } else {

                    // On any other page the back button is shown only when WebView history exists,
                    // which matches what its click handler can do.
                    if (webView.canGoBack()) {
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.w(TAG, "onReceivedError : " + fanPageUrl);
            // Only the flag is set here; onPageFinished, which follows, switches the views.
            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        // The page script waits until result is confirmed or cancelled, so every branch settles
        // it; it is cancelled when no dialog can be shown on the activity.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();

            } else if (activity.isFinishing() == true) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                // Closing the dialog by back key or an outside tap still settles the result, so
                // the page isn't left waiting.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    public void onCancel(DialogInterface dialog)
                    {
                        result.cancel();
                    }
                });
                builder.create().show();
            }

            // Returning true tells the WebView the prompt was handled, so it shows no dialog of
            // its own.
            return true;
        }

        // OK confirms, which makes the script's confirm() return true, while Cancel or closing the
        // dialog cancels it, so confirm() returns false.
        @Override
        public boolean onJsConfirm(WebView view, String url,
                                   String message, final JsResult result) {

            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();

            } else if (activity.isFinishing() == true) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    public void onCancel(DialogInterface dialog)
                    {
                        result.cancel();
                    }
                });
                builder.create().show();
            }

            // Returns true on all three paths, including the two where the result was cancelled
            // without any dialog.
            return true;
        }
    };
}
