package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import net.zalvovan.UiView;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

/**
 * 무료충전 화면
 */
class FreeChargeDialog extends Dialog {
    public static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";
    /**
     * Prefix of a game-launch link; shouldOverrideUrlLoading strips it to get the game code and
     * assumes the link starts with it.
     */
    public static final String RUN_URL = "run://";
    public static final String KEY_PACKAGENAME = "packageName";

    /**
     * Matched with contains, so the reward marker may appear anywhere in a URL, not only at its
     * start.
     */
    private final String REWARD_STRING = "http://receiverewardok";
    private final String ACTION_STRING = "action=";

    /**
     * Null until onCreate runs initWebView, which is why both back handlers check it before use.
     */
    WebView webView;
    
    /**
     * Loaded first, and compared in onPageFinished to hide the back button on the start page.
     */
    String freeChargeUrl;
    
    private ProgressBar progressBar;
    TextView titleTextView;
    Button backpressedButton;
    private Button closeButton;
    
    View errorView;
    
    /**
     * Used for resource lookups, for starting external intents and as the host of the JavaScript
     * alert dialogs.
     */
    Activity activity;

    /**
     * Any URL containing this host keeps default WebView handling and loads inside the dialog.
     */
    private final String ZALVOVAN_URL = "zalvovan.net";
    private final String TAG = "FreeChargeDialog";
    
    String gameInfoUrl;
    
    /**
     * Set by onReceivedError, cleared by each onPageStarted, and read in onPageFinished to pick
     * the error layout or the page.
     */
    boolean isError = false;

    /**
     * May be null; each reward URL seen calls onRewarded on it.
     */
    UiView.ShowViewListener showViewListener;
    
    /**
     * Only stores its arguments; no view exists until onCreate sets the content view.
     */
    public FreeChargeDialog(Activity activity, int theme, String url, String gameInfoUrl, UiView.ShowViewListener listener) {
        super(activity, theme);
        this.freeChargeUrl = url;
        this.gameInfoUrl = gameInfoUrl;
        this.activity = activity;
        showViewListener = listener;
        Log.d(TAG, "FreeChargeDialog params\n" +
              "url : " + url + "\n" +
              "gameInfoUrl : " + gameInfoUrl + "\n" +
              "activity : " + activity + "\n" +
              "showViewListener : " + showViewListener);
    }
    
   /**
    * Steps back through the WebView history only and does nothing when there is none, unlike the
    * hardware back key, which then closes the dialog.
    */
   private void initBackPressedButton() {
       backpressedButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(),
               "nm_freecharge_view_backpressed"));
       if (backpressedButton == null) {
           // The back button is required, so a missing view is fatal, while the progress bar,
           // title and error layout only log a warning.
           throw new Error("nm_freecharge_view_backpressed is not found. nm_freecharge_view.xml is modified?");
       }
       backpressedButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Log.d(TAG, "User Click : backpressedButton");
               if (webView != null && webView.canGoBack()) {
                   webView.goBack();    
               }
           }
       });
   }
    
    /**
     * Closes the dialog at once, whatever history the WebView holds.
     */
    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_freecharge_view_close"));
        if (closeButton == null) {
            throw new Error("nm_freecharge_view_close is not found. nm_freecharge_view.xml is modified?");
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
     * Takes a View visibility constant; logs a warning and does nothing when the layout has no
     * progress bar.
     */
    final void setProgressBar(int visible) {
        if (progressBar == null) {
            Log.w(TAG, "progressBar is null");
            return;
        }
        progressBar.setVisibility(visible);    
    }
  
    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_freecharge_view_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_freecharge_view_progressbar is not found. nm_freecharge_view.xml is modified?");
        }
    }

    private void initTitleTextView() {
        titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_freecharge_view_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_freecharge_view_title is not found. nm_freecharge_view.xml is modified?");
        }
    }
    
    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_freecharge_view_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_freecharge_view_error_layout is not found. nm_freecharge_view.xml is modified?");
        }
    }

    /**
     * Runs last in onCreate so the other views are already looked up when page callbacks start
     * touching them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_freecharge_view_webview"));
        if (webView == null) {
            throw new Error("nm_freecharge_view_backpressed is not found. nm_freecharge_view.xml is modified?");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Both clients are attached before loadUrl, so the first page's navigation, progress and
        // errors are seen.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(freeChargeUrl);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The layout id is resolved from its resource name at runtime rather than from a generated
        // constant.
        int layoutId = Utils.getLayoutId(activity.getApplicationContext(), "nm_freecharge_view");
        setContentView(layoutId);
        
        // The cookie for the start URL is only logged; nothing else reads it.
        CookieManager cookieManager = CookieManager.getInstance();
        Log.d(TAG, "cookie : " + cookieManager.getCookie(freeChargeUrl));

        initProgressBar();
        initBackPressedButton();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
    }
    
    /**
     * The hardware back key first walks the WebView history, and only on the first page falls back
     * to the default close.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();    
        } else {
            super.onBackPressed();
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            
            setProgressBar(View.VISIBLE);
            
            // On API levels below 11 a reward URL is also handled at page start, with the same
            // listener call, reward log and action= redirect as in shouldOverrideUrlLoading.
            if (Build.VERSION.SDK_INT < 11 && url.contains(REWARD_STRING)) {
                
                Log.d(TAG, "showViewListener. onRewarded");
                if (showViewListener != null) {
                    Log.d(TAG, "showViewListener. onRewarded");
                    showViewListener.onRewarded();
                }

                ZalvovanLog.rewardFreeCharge();

                int index = url.indexOf(ACTION_STRING);
                if (index > -1) {
                    String substringUrl = url.substring(index + ACTION_STRING.length());
                    Log.d("shouldOverrideUrlLoading - substring", substringUrl);
                    view.loadUrl(substringUrl);
                    // Returning here skips super.onPageStarted for the URL being replaced by the
                    // redirect.
                    return;
                }
            }
            
            super.onPageStarted(view, url, favicon);
        }

        // Shows the loaded page's title in the header; does nothing if either the WebView or the
        // title view is missing.
        private void setTitle(WebView webView) {
            if (webView == null) {
                Log.w(TAG, "webView is null");
                return;
            } else if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }
            
            String title = webView.getTitle();
            titleTextView.setText(title);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            
            boolean result = false;
            
            if (url.contains(ZALVOVAN_URL)) {
                // The default WebViewClient returns false, so the WebView loads the URL itself.
                result = super.shouldOverrideUrlLoading(view, url);
                
            } else if (url.contains(RUN_URL)) {
                Log.d(TAG, "RUN WINDOW");

                String gameCode = url.split("\\?")[0].substring(RUN_URL.length());
                String packageName = null;

                Uri uri = Uri.parse(url);
                try {
                    // getQueryParameter throws for opaque URIs; the catch leaves packageName null,
                    // which selects the game-code path below.
                    packageName = uri.getQueryParameter(KEY_PACKAGENAME);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }

                Log.v(TAG, "gameCode : " + gameCode);
                Log.v(TAG, "packageName : " + packageName);

                // A null or empty package name uses the game code together with gameInfoUrl;
                // otherwise the package name alone is used.
                if (TextUtils.isEmpty(packageName)) {
                    DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                } else {
                    DialogUtility.showRunOrInstallGame(activity, packageName, 0);
                }

                // The shortcut click is logged for both kinds of run prompt.
                ZalvovanLog.clickShoutCut(gameCode);
                
                result = true;
                
            } else if (url.contains(REWARD_STRING)) {
                
                Log.d(TAG, "showViewListener. onRewarded");
                if (showViewListener != null) {
                    showViewListener.onRewarded();
                }

                ZalvovanLog.rewardFreeCharge();

                // Without action= the reward URL itself is left to the WebView to load.
                int index = url.indexOf(ACTION_STRING);
                if (index > -1) {
                    String substringUrl = url.substring(index + ACTION_STRING.length());
                    Log.d("shouldOverrideUrlLoading - substring", substringUrl);
                    view.loadUrl(substringUrl);
                    result = true;
                    
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no activity for url : " + url);
                }
                
                result = true;
            }
            
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            
            setTitle(view);
            
            setProgressBar(View.GONE);
            
            // On error the page and title are hidden and the error layout is shown instead.
            if (isError) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
            } else {
                // Uses contains, so the start URL with anything appended, e.g. an added ?x=1, also
                // hides the back button.
                if (url.contains(freeChargeUrl)) {
                    backpressedButton.setVisibility(View.GONE);
                } else if (webView.canGoBack()) {
                    backpressedButton.setVisibility(View.VISIBLE);
                } else {
                    backpressedButton.setVisibility(View.GONE);
                }
                
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }
            
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + freeChargeUrl);
            // onPageFinished still runs after this and reads the flag to show the error layout.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
    };
    
    /**
     * Turns JavaScript alert and confirm calls into native dialogs on the activity; page script
     * waits until the JsResult is answered.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Every path answers result exactly once; when the activity cannot host a dialog the
            // call is cancelled at once.
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
            } else {                    
                // OK confirms, and the cancel listener covers back or outside dismissal, so the
                // result is always answered.
                new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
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
            
            // True tells the WebView the alert was handled here, so it shows no dialog of its own.
            return true;
        }
        
        
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
            } else {
                // In the page, confirm() gets true from OK and false from Cancel or from
                // dismissing the dialog.
                new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
      
            return true;
        }
    };
}
