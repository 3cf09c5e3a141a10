/*
 * Shows a notice page in a full-screen WebView dialog with a title, progress bar, error layout,
 * and back and close buttons. The WebView client routes links: pages containing mobileNotice stay
 * in the view, the run prefix starts or installs a game, and market links and the blankLink prefix
 * open outside the app. Each click is reported to ZalvovanLog with a seq parsed from the URL's
 * last path segment. Load errors set isError, each navigation clears it, and onPageFinished reads
 * it to choose between the page and the error layout.
 */
package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import net.zalvovan.Log;
import net.zalvovan.UiView.ShowViewListener;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

/**
 * Full-screen WebView dialog for notices. It handles custom link prefixes and reports opens,
 * clicks and closes to the listener and to ZalvovanLog.
 */
public class NoticeDialog extends Dialog {
	final static String TAG = NoticeDialog.class.getName();
	
	private String title;
	
	WebView webView;
	ProgressBar progressBar;
	TextView titleTextView;
	View errorView;
	Button backButton;
	
	Activity activity;
	String gameUrl;
	String noticeUrl;
	/**
	 * Set by onReceivedError and cleared before each navigation or goBack, so it reflects only
	 * errors from the current load.
	 */
	boolean isError = false;
	
	ShowViewListener showViewListener;
	
	/**
	 * Constructor
	 * @param activity
	 * @param theme
	 * @param url WebView에 Load할 URL
	 * @param gameUrl
	 * @param title
	 * @param listener
	 */
	public NoticeDialog(Activity activity, int theme, String url, String gameUrl, String title, ShowViewListener listener) {
		super(activity, theme);	        
		
		this.activity = activity;
		noticeUrl = url;
		this.gameUrl = gameUrl;
		this.title = title;
		this.showViewListener = listener;
		
		// onOpened is reported when the dialog is constructed, not when show is called; onClosed
		// comes later from either close path.
		if (this.showViewListener != null) {
			this.showViewListener.onOpened();
		}		
		
		Log.d(TAG, "NoticePopUp opened");
	}
	
	/**
	 * Parses the text after the last slash as an int; for example, ".../notice/42" gives 42. A URL
	 * with no slash, a trailing slash or a non-numeric tail such as ".../42?x=1" gives 0, as does
	 * an empty or null URL.
	 */
	final int getSeqFromUrl(String url) {
		int seq = 0;
		
		if ( !TextUtils.isEmpty(url) ) {				
			
			String strSeq = "0";
			
			int pos = url.lastIndexOf("/");
			if (-1 == pos || (url.length() > pos + 1) == false) {
				strSeq = "0";
			}
			else {
				strSeq = url.substring(pos+1);	
			}
			
			try {
				seq = Integer.parseInt(strSeq);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				seq = 0;
			}
		}
		
		return seq;
	}

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Hardware acceleration is requested for the dialog window itself, separately from the
		// host activity.
		int flag = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		this.getWindow().setFlags(flag, flag);

		/** 외부 파일 View로 */
		this.setContentView( Utils.getResourceId(activity.getApplicationContext(), "layout", "marblepop_noticeview") );
		
		/** 타이틀 */
        titleTextView	 = (TextView)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_noticeview_title"));
        if ( !TextUtils.isEmpty(title) ) {
        	titleTextView.setText(title);	
        }
		
		/** 프로그래스바 */
        progressBar	 = (ProgressBar)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_noticeview_progressbar"));
		
        /** 에러 레이아웃 */
        errorView = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_noticeview_error_layout"));
        
        backButton  = (Button)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_noticeview_backpressed"));
        // Stays hidden until a page other than the notice URL finishes loading with history to go
        // back to.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				if( webView.canGoBack() ) {
					// Clearing isError lets the previous page show again even if the current page
					// failed.
					isError = false;
					webView.goBack();
				}
			}
		});
		
		/** 닫기 버튼 생성 */
		Button cancelButton = (Button)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_noticeview_close"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				// Loading a blank page before cancel replaces the current page so its content
				// stops running.
				webView.loadUrl("about:blank");
				cancel();
				
				Log.d(TAG, "NoticePopUp closed");
				if (showViewListener != null) {
					showViewListener.onClosed();
				}
				
				ZalvovanLog.closeNoticeView();
				
				PopupImpl.getInstance().setIsCalledNotice(false);
			}
		});
		
		webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_noticeview_webview"));
		WebSettings set = webView.getSettings();
		// JavaScript 지원 모드 설정
		set.setJavaScriptEnabled(true);
		// Plug-ins 지원 모드 설정
		set.setPluginState(WebSettings.PluginState.ON);
		set.setSupportMultipleWindows(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.v(TAG, "shouldOverrideUrlLoading : " + url);
				
				isError = false;
												
				// Links containing mobileNotice stay in the WebView. Returning to the starting URL
				// only hides the back button, while any other notice page logs a click with its
				// seq.
				if( url.contains("mobileNotice") ){
					// mobileNotice
										
					// load first page
					if( url.equals(noticeUrl) == true ) {
						backButton.setVisibility(View.INVISIBLE);
					} else {

						int seq = getSeqFromUrl(url);
						ZalvovanLog.clickNoticeView(seq);
					}
					
				} else {
										
					// Each special link returns true so the WebView does not load it itself.
					if( url.contains("http://[run]") ) {
						// RUN WINDOW						
						Log.d(TAG, "RUN WINDOW");
						
						int seq = getSeqFromUrl(url);
													
						/** 게임 실행 */
						String packageName = url.substring("http://[run]".length());
						DialogUtility.showRunorInstallGame(activity, gameUrl, packageName, 0, null);
						
						ZalvovanLog.clickNoticeView(seq);
						
						return true;
					} else if( url.contains("market://details?id=") ) {	
						// INSTALL GAME
						Log.d(TAG, "INSTALL GAME");
						
						// This branch is checked before the plain blankLink branch, so a market
						// link wrapped in that prefix is unwrapped here, and both the seq and the
						// Intent use the market URL.
						if (url.contains("http://[blankLink]")) {
							url = url.substring("http://[blankLink]".length());
						}
						
						int seq = getSeqFromUrl(url);
						ZalvovanLog.clickNoticeView(seq);
												
						try {
					    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    	activity.startActivity(i);
					    } catch ( Exception e ) {
					    	e.printStackTrace();
					    }
						return true;						
					} else if( url.contains("http://[blankLink]") ) { 
						// NEW WINDOW
						Log.d(TAG, "NEW WINDOW");
						
						int seq = getSeqFromUrl(url);
						
						String blankUrl = url.substring("http://[blankLink]".length());
						ZalvovanLog.clickNoticeView(seq);
												
						try {
					    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(blankUrl));
					    	activity.startActivity(i);
					    } catch ( Exception e ) {
					    	e.printStackTrace();
					    }
						return true;
					}
					
					// Any other URL is logged with seq 0 and then loads in the WebView.
					ZalvovanLog.clickNoticeView(0);
				}
				
				// The default client returns false, so the WebView loads the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
				Log.v(TAG, "onReceivedError : " + description);
				
				// The error is only flagged here; the swap to the error layout waits for
				// onPageFinished.
				isError = true;
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v(TAG, "onPageFinished : " + url);
				// The page title replaces any title passed to the constructor, even when that
				// title is empty.
				String title = view.getTitle();
				titleTextView.setText(title);
				
				if( isError == true ) {
					webView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
				
				if( progressBar.getVisibility() == View.VISIBLE ) {
					progressBar.setVisibility(View.GONE);
				}		
				
				// The back button shows only on pages other than the notice URL, and only when
				// there is history.
				if (url.equals(noticeUrl)) {
					backButton.setVisibility(View.INVISIBLE);
				}
				else {
					if (webView.canGoBack()) {
						backButton.setVisibility(View.VISIBLE);
					}
					else {
						backButton.setVisibility(View.INVISIBLE);
					}
				}
												
				super.onPageFinished(view, url);
			}
		});
				
		// Before API 11, the promotion cookies are set for the notice URL; this must happen before
		// the loadUrl below.
		if ( Build.VERSION.SDK_INT < 11 ) {
			// 11 버전 미만 기기에 대한 Cookie 처리 
			Map<String, String> cookieData = PopupImpl.getInstance().getCookieForPromotionView();
			CookieHelper.setCookies(activity.getApplicationContext(), noticeUrl, cookieData);
		}
		
		// 웹뷰가 컨트롤을 가짐
		webView.loadUrl(noticeUrl);
		
		ZalvovanLog.showNoticeView();
	}

	@Override
	public void onBackPressed() {
		
		// The back key closes the dialog when the WebView has no history, or when it is already
		// back at the notice URL; otherwise it steps back one page. Both close paths send
		// onClosed, log the close, blank the page and clear the PopupImpl flag before super closes
		// the dialog.
		if( webView.canGoBack() ) {
			if ( webView.getUrl().equals(noticeUrl)) {
				Log.d(TAG, "NoticePopUp closed");
				if (showViewListener != null) {
					showViewListener.onClosed();
				}
				
				ZalvovanLog.closeNoticeView();
				
				webView.loadUrl("about:blank");
				
				PopupImpl.getInstance().setIsCalledNotice(false);
				
				super.onBackPressed();
			}
			else {
				isError = false;
				webView.goBack();
			}
		}
		else {
			Log.d(TAG, "NoticePopUp closed");
			if (showViewListener != null) {
				showViewListener.onClosed();
			}
			
			ZalvovanLog.closeNoticeView();
			
			webView.loadUrl("about:blank");
			
			PopupImpl.getInstance().setIsCalledNotice(false);
			
			super.onBackPressed();
		}
	}
}
