package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

/**
 * 쿠폰 화면: couponUrl 의 웹 페이지 (FreeChargeDialog 와 같은 링크 규칙)
 */
public class CouponDialog extends Dialog {
    private static final String RUN_URL = "run://";
    private static final String KEY_PACKAGENAME = "packageName";
    private static final String REWARD_STRING = "http://receiverewardok";
    private static final String ACTION_STRING = "action=";
    private static final String ZALVOVAN_URL = "zalvovan.";
    private static final String PREFIX = "nm_coupon_view";
    private final String TAG = "CouponDialog";

    private final Activity activity;
    private final String couponUrl;
    private final String gameInfoUrl;
    private final UiView.ShowViewListener showViewListener;

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleTextView;
    private Button backpressedButton;
    private View errorView;
    private boolean isError = false;

    public CouponDialog(Activity activity, int theme, String couponUrl, String gameInfoUrl, UiView.ShowViewListener listener) {
        super(activity, theme);
        this.activity = activity;
        this.couponUrl = couponUrl;
        this.gameInfoUrl = gameInfoUrl;
        this.showViewListener = listener;
        Log.d(TAG, "CouponDialog params\n" +
              "couponUrl : " + couponUrl + "\n" +
              "gameInfoUrl : " + gameInfoUrl);
    }

    private View findView(String name) {
        return findViewById(Utils.getViewId(activity.getApplicationContext(), PREFIX + name));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), PREFIX));

        progressBar = (ProgressBar) findView("_progressbar");
        titleTextView = (TextView) findView("_title");
        errorView = findView("_error_layout");
        backpressedButton = (Button) findView("_backpressed");
        webView = (WebView) findView("_webview");
        Button closeButton = (Button) findView("_close");
        if (webView == null || backpressedButton == null || closeButton == null) {
            throw new Error(PREFIX + " views are not found. " + PREFIX + ".xml is modified?");
        }
        backpressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backpressedButton");
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                dismiss();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(couponUrl);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            setVisibility(progressBar, View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            if (url.startsWith(RUN_URL)) {
                String gameCode = url.split("\\?")[0].substring(RUN_URL.length());
                String packageName = Uri.parse(url).getQueryParameter(KEY_PACKAGENAME);
                Log.v(TAG, "gameCode : " + gameCode + ", packageName : " + packageName);
                if (TextUtils.isEmpty(packageName)) {
                    DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                } else {
                    DialogUtility.showRunOrInstallGame(activity, packageName, 0);
                }
                return true;
            } else if (url.contains(REWARD_STRING)) {
                Log.d(TAG, "showViewListener. onRewarded");
                if (showViewListener != null) {
                    showViewListener.onRewarded();
                }
                int index = url.indexOf(ACTION_STRING);
                if (index > -1) {
                    view.loadUrl(url.substring(index + ACTION_STRING.length()));
                    return true;
                }
                return false;
            }
            String host = Uri.parse(url).getHost();
            if (url.contains(ZALVOVAN_URL) || (host != null && host.equals(Uri.parse(couponUrl).getHost()))) {
                return false;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no activity for url : " + url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            setVisibility(progressBar, View.GONE);
            if (titleTextView != null) {
                titleTextView.setText(view.getTitle());
            }
            setVisibility(webView, isError ? View.GONE : View.VISIBLE);
            setVisibility(errorView, isError ? View.VISIBLE : View.GONE);
            setVisibility(titleTextView, isError ? View.GONE : View.VISIBLE);
            setVisibility(backpressedButton, !isError && webView.canGoBack() ? View.VISIBLE : View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };
}
