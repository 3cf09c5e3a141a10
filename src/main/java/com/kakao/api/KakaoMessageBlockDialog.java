/*
 * Shows a full-screen WebView page of client settings, opened with the device language and the
 * current token manager credentials. Page events go to responseHandler as messages: what 0 on
 * every page start, what 2 on a load error, and what 1 when the user backs out. A progress dialog
 * stays visible from page start until the page finishes or fails. The URL is fixed when the dialog
 * is built, so later token changes do not reach an open dialog.
 */
package com.kakao.api;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Locale;

class KakaoMessageBlockDialog extends Dialog {

	private static String SETTING_URL = "https://auth.kakao.com/apps/client_setting.html";
	private String url;
	private ProgressDialog progressDialog;
	private WebView webView;
	
	/**
	 * Set in the constructor and used by every callback with no null check, so it must not be
	 * null.
	 */
	KakaoResponseHandler responseHandler = null;

	public KakaoMessageBlockDialog(Context context, KakaoResponseHandler httpKakaoTaskListener) {
		super(context, android.R.style.Theme_Black);
		this.responseHandler = httpKakaoTaskListener;
		Locale locale = context.getResources().getConfiguration().locale;
		// The token, client id and secret are percent-encoded with Uri.encode; the language code
		// is inserted as it is.
		url = String.format("%s?lang=%s&os=android&access_token=%s&client_id=%s&client_secret=%s", 	SETTING_URL, 
																									locale.getLanguage(), 
																									Uri.encode(KakaoTokenManager.getInstance().getAccessToken()), 
																									Uri.encode(KakaoTokenManager.getInstance().getClientId()), 
																									Uri.encode(KakaoTokenManager.getInstance().getClientSecret()));

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restyling the title bar is best effort: any failure, such as a missing title view or
		// resource, is only logged, and the finally block still sets the title.
		try {
			final ViewParent parent = getWindow().findViewById(android.R.id.title).getParent();
			final Drawable drawable = Drawable.createFromStream(getClass().getResourceAsStream("/bg_tab_indicator.png"), "KAKAO");
			((View)parent).setBackgroundDrawable(drawable);
		} catch (Exception e) {
			Logger.getInstance().e(e);
		} finally {
			setTitle("KAKAO");
		}
		
		webView = new WebView(getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog();
				// Sent on each navigation start, including redirects, so a receiver may see it
				// more than once.
				responseHandler.sendMessage(Message.obtain(responseHandler, 0));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideProgressDialog();
				// arg1 carries the WebView error code, arg2 is always -500 and obj is the
				// description; the dialog then closes.
				responseHandler.sendMessage(Message.obtain(responseHandler, 2, errorCode, -500, description));
				dismiss();
			}
		});

		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		// Back walks the web history first; only when none is left does it report what 1 with arg1
		// 200 and the closed-by-user text, dismiss, and fall through to the default key handling.
		// Other keys go straight to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
				return retValue;
			} else {
				responseHandler.sendMessage(Message.obtain(responseHandler, 1, 200, 0, KakaoMessage.getClosedByUser()));
				dismiss();
			}
		}
		retValue = super.onKeyDown(keyCode, event);

		return retValue;
	}

	final void showProgressDialog() {
		// Dismissing first ensures an earlier progress dialog is closed before its reference is
		// replaced.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(getContext(), null, "Loading...");
	}

	final void hideProgressDialog() {
		// Clearing the reference makes repeated calls do nothing after the first.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
