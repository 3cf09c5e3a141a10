/*
 * Runs a payment flow in an embedded WebView inside a rounded, bordered panel and reports its
 * progress to a WvHelperListener. Callers first call one of the init forms, which builds the view
 * tree and clears the finished and initialized flags, then may call setUrl, then call one of the
 * request or purchase methods to start a GET or POST load. The inner RollingWebViewClient shows a
 * progress dialog for each page and, when a page finishes, checks the URL against the init,
 * complete and error prefixes to pick the listener callback. dispose sets the shared finished
 * flag; after that, requests fail with INITIALIZE_FAIL and page events no longer reach the
 * listener.
 */
package net.zalvovan.m.billing.neptune.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Map;
import java.util.Set;

import net.zalvovan.m.billing.neptune.helper.WvHelperListener.WvHelperResponse;

public class WvHelper extends LinearLayout
{
	// webview for payment attempt 
				WebView					mWebview;
	private		Paint					mInner;
	private		Paint					mBorder;
	private		Button					mButton;
	/**
	 * Set only by dispose and cleared by init. While true, every request method reports
	 * INITIALIZE_FAIL and the client callbacks stay silent.
	 */
	private		boolean					mFinished;
	/**
	 * Cleared by init and set on the first finished page that matches the init prefix, so
	 * onInitialize fires at most once per init.
	 */
	private		boolean					mInited;
	private		ProgressDialog			mLoading;
	private 	Activity 				mActivity;
	private 	Context					mContext;
				/**
				 * URL of the last request. onPageFinished uses it as the init prefix when setUrl
				 * gave no initUrl.
				 */
				String					mBaseUrl;
				String					mInitUrl;
				String					mErrorUrl;
				String					mCompleteUrl;
	/**
	 * Read only when startLoading builds a dialog, so a change shows up from the next page start.
	 */
	private 	String					mLoadingDisplayMsg = LOADING;
				WvHelperListener		mListener;
	
	private final static String TAG = "WvHelper";
	private final static int BTN_WIDTH = 60;
	private final static int BTN_HEIGHT = 60;
	private static final String LOADING = "Loading...";

	public WvHelper(Context context) {
		super(context);
		mContext	= context;
	}
	public WvHelper(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext	= context;
	}

	public WvHelper(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mContext	= context;
	}

	public void init(Activity activity, WvHelperListener result, String errorUrl, String completeUrl)
    {
        // The activity is stored before viewCreate because viewCreate calls requestWindowFeature
        // on it. Android requires that call before the activity's setContentView.
        mActivity = activity;
		mListener = result;
		mErrorUrl = errorUrl;
        mCompleteUrl = completeUrl;
        viewCreate();
        // Resetting both flags lets a re-initialized helper accept requests and report
        // onInitialize again.
        setInited(false);
        setFinished(false);
    }

	/**
	 * Form used by the raven stores; their page URLs follow through setUrl. exitButton adds an "X"
	 * button that cancels the payment.
	 */
	public void init(Activity activity, WvHelperListener result, boolean exitButton)
	{
		init(activity, result, null, null);
		if (exitButton) {
			// Relies on child 0 being the vertical content layout that viewCreate just added,
			// which holds only when the view had no earlier children. Inserting at index 0 puts
			// the button above the WebView.
			createExitButton((LinearLayout) getChildAt(0));
		}
	}

	/**
	 * initUrl, when given, is the prefix that marks the first page loaded instead of the URL
	 * requested.
	 */
	public void setUrl(String initUrl, String errorUrl, String completeUrl)
	{
		mInitUrl = initUrl;
		mErrorUrl = errorUrl;
		mCompleteUrl = completeUrl;
	}

	public void dispose()
	{
		// Set before the dialog and view are torn down, so callbacks from a load still in flight
		// are ignored.
		setFinished(true);
		if(mLoading != null && mLoading.isShowing()) {
			stopLoading();
		}
		mWebview.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 로딩 텍스트 변경
	 * @param msg 메세지
	 */
	public void changeLodingDisplayMsg(String msg)
	{
		mLoadingDisplayMsg = msg;
	}
	
	/**
	 * JavascriptInterface 등록. - 기본적으로 javascript는 사용하지 않음.
	 * @param callee
	 * @param javascriptInterfaceName
	 */
	public void enableJavascriptInterface(Object callee, String javascriptInterfaceName)
	{
		// Registering an interface also turns JavaScript on, which is otherwise left at the
		// WebView default.
		mWebview.addJavascriptInterface(callee, javascriptInterfaceName);
		mWebview.getSettings().setJavaScriptEnabled(true);
	}
	
	/**
	 * javascript 함수 호출.
	 * @param name javascript의 callback함수 이름
	 * @param message	파라미터
	 */
	public void execJavaScript(String name, String message)
	{
		String formatMessage = String.format("%s( '%s' )", name, escapeJsString(message));
		mWebview.loadUrl("javascript:" + formatMessage);
	}

	private static String escapeJsString(String value)
	{
		if (value == null)
			return "null";

		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '.' || c == ',' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		RectF rect = new RectF();
		rect.set(0.0f, 0.0f, (float) getMeasuredWidth(), (float) getMeasuredHeight()); // rectangle that fills the view
		// The fill and then the 2-pixel stroke are drawn before super.dispatchDraw, so child views
		// paint over the panel background.
		canvas.drawRoundRect(rect, 5, 5, mInner);
		canvas.drawRoundRect(rect, 5, 5, mBorder);
		super.dispatchDraw(canvas);
	}
	
	/**
	 * HTTP GET 방식으로 웹브라우저 호출
	 * @param url
	 */
	public void requestWithUrl(String url)
	{
		if ( getFinished() == true ) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
		} else {
			if( url == null ) {
				mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			} else {
				// mBaseUrl is recorded before loading because onPageFinished may fall back to it
				// as the init prefix.
				mBaseUrl = url;
				mWebview.loadUrl(url);
			}
		}
	}
	
	/**
	 * HTTP POST 방식으로 웹브라우즈 호출.
	 * @param url
	 */
	public void purchaseWithPostData(String url, String postData)
	{
		if ( getFinished() == true ) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
		} else {
			if(url == null || postData == null) {
				mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			} else {
				mBaseUrl = url;
				// The body sent is the output of Base64.encode on the platform-default bytes of
				// postData, not the raw form text.
				mWebview.postUrl(url, Base64.encode(postData.getBytes()).getBytes());
			}
		}
	}
	
	public void purchaseWithPostData(String url, Map<String, String> postData)
	{
		if ( getFinished() == true ) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
		} else {
			if(url == null || postData == null) {
				mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			} else {
				mBaseUrl = url;
				mWebview.postUrl(url, makeEntity(postData).getBytes());
			}
		}
	}
	
	public void purchaseWithGetData(String url, String getData)
	{
		if ( getFinished() == true ) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
		} else {
			if(url == null || getData == null) {
				mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			} else {
				mBaseUrl = url;
				// getData is appended as given after a single '?', so it must already be a query
				// string.
				String fullUrl = url + "?" + getData;
				mWebview.loadUrl(fullUrl);
			}
		}
	}
	
	public void purchaseWithGetData(String url, Map<String, String> getData)
	{
		if ( getFinished() == true ) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
		} else {
			if(url == null || getData == null) {
				mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			} else {
				mBaseUrl = url;
				String fullUrl = url + "?" + makeEntity(getData);
				mWebview.loadUrl(fullUrl);
			}
		}
	}
	
	/**
	 * Joins the pairs in keySet iteration order as key=value&, with nothing encoded and a trailing
	 * '&'. For example, {a=1, b=2} in that order gives "a=1&b=2&", and a null value becomes
	 * "null".
	 */
	private String makeEntity(Map<String, String> params)
	{
		if(params == null)
			return null;
		
		String entity = "";
		Set<String> keySet = params.keySet();
		
		for( String key : keySet) {
			entity = entity + String.format("%s=%s&", key, params.get(key));
		}
		
		return entity;
	}
	
	private void viewCreate() 
	{
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mInner = new Paint();
		mInner.setARGB(255, 75, 75, 75);
		mInner.setAntiAlias(true);
		
		mBorder = new Paint();
		mBorder.setARGB(255, 255, 255, 255);
		mBorder.setAntiAlias(true);
		mBorder.setStyle(Style.STROKE);
		mBorder.setStrokeWidth(2);
		
		// Gravity BOTTOM anchors the content layout to the bottom of this panel.
		setGravity(Gravity.BOTTOM);

		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		createWebView(content);
		
		// add the whole display area
		// vertical layout
		addView(content);
	}
	
	private void createExitButton(LinearLayout layout)
	{
		mButton = new Button(mContext);
		// Width and height are raw pixels, and text size 10 uses the default sp unit.
		mButton.setLayoutParams(new RelativeLayout.LayoutParams(BTN_WIDTH, BTN_HEIGHT));
		mButton.setText("X");
		mButton.setTextSize(10);
		mButton.setWidth(BTN_WIDTH);
		mButton.setHeight(BTN_HEIGHT);
		mButton.setGravity(Gravity.CENTER);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Cancelling does not set the finished flag, so the listener can still get later
				// page events unless it calls dispose.
				mWebview.stopLoading();
				mListener.onPaymentError(WvHelperResponse.PAYMENT_CANCEL, null);
			}
		});
		layout.addView(mButton, 0);
	}

	private void createWebView(LinearLayout layout)
	{
		mWebview = new WebView(mContext);
		mWebview.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setUseWideViewPort(false);
		mWebview.setVerticalScrollBarEnabled(true);
		mWebview.setWebViewClient(new RollingWebViewClient());
		mWebview.setWebChromeClient(new RollingWebChromeClient());

		layout.addView(mWebview);
		mWebview.requestFocus();
	}
	
	final void startLoading()
	{
		try {
			// A new dialog is created on each call. onPageStarted calls stopLoading first so the
			// previous dialog is dismissed before this reference replaces it.
			mLoading = new ProgressDialog(mContext);
			mLoading.setTitle("");
			mLoading.setMessage(mLoadingDisplayMsg);
			mLoading.setIndeterminate(true);
			// Being cancelable lets the user dismiss the dialog with back, but that does not stop
			// the page load.
			mLoading.setCancelable(true);
			mLoading.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void stopLoading()
	{
		if(mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	final boolean getFinished()
	{
		return mFinished;
	}
	
	private void setFinished(boolean mFinished)
	{
		this.mFinished = mFinished;
	}

	final boolean getInited()
	{
		return mInited;
	}

	final void setInited(boolean mInited)
	{
		this.mInited = mInited;
	}

	public class RollingWebViewClient extends WebViewClient {

		public RollingWebViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same WebView. Returning true stops the system
			// from handing it elsewhere, and each such load runs through the page callbacks again.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			Log.d("WvHelper", "onLoadResource : " + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WvHelper", "onPageStarted : " + url);

			stopLoading();
			startLoading();
		}

		@SuppressLint("NewApi")
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WvHelper", "onPageFinished : " + mBaseUrl + "/" + url);
			stopLoading();
			if( getFinished() == false ) {
				// NORMAL_OK goes to the listener for every finished page before any prefix
				// matching.
				mListener.onPaymentFinish(WvHelperResponse.NORMAL_OK, url);
				try {
					String initUrl = mInitUrl != null ? mInitUrl : mBaseUrl;
					if ( !getInited() ) {
						// 초기화 처리.
						if (initUrl != null
								&& url.length() >= initUrl.length()
								&& url.substring(0, initUrl.length()).equalsIgnoreCase(initUrl)) {
							// Returning right after initialization means a page that also matches
							// the complete or error prefix is reported only as initialized the
							// first time.
							setInited(true);
							stopLoading();
							mListener.onInitialize(WvHelperResponse.RESPONSE_OK, url);
							return;
						}
					}
					// The complete prefix is tested before the error prefix, so a URL matching
					// both reports completion.
					if( mCompleteUrl != null
							&& url.length() >= mCompleteUrl.length()
							&&  url.substring(0, mCompleteUrl.length()).equalsIgnoreCase(mCompleteUrl) ) {
						mWebview.stopLoading();
						mListener.onPaymentComplete(WvHelperResponse.RESPONSE_OK, url);
						return;
					}
					if( mErrorUrl != null
							&& url.length() >= mErrorUrl.length()
							&& url.substring(0, mErrorUrl.length()).equalsIgnoreCase(mErrorUrl)) {
						mWebview.stopLoading();
						mListener.onPaymentError(WvHelperResponse.PAYMENT_FAIL, url);
						return;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("WvHelper", "onReceivedError : " + description);
			stopLoading();
			if( getFinished() == false ) {
				mListener.onPaymentError(WvHelperResponse.PROTOCOL_ERROR, failingUrl);
			}
		}

		@TargetApi(23)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Log.d("WvHelper", "onReceivedError ");
			stopLoading();
			if( getFinished() == false ) {
				// Reports the URL the WebView is currently showing rather than request.getUrl(),
				// so for a failed subresource the page URL is passed.
				mListener.onPaymentError(WvHelperResponse.PROTOCOL_ERROR, view.getUrl().toString());
			}
		}
	}

	public class RollingWebChromeClient extends WebChromeClient {

		public RollingWebChromeClient() {
			super();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());

				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("").setMessage(message).setNeutralButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm(); 
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returning true tells the WebView that the app handles the dialog. OK confirms the
			// JsResult, and dismissing with back cancels it.
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());

				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				// Cancel, the neutral OK and dismissing with back map to cancel, confirm and
				// cancel, so the page's confirm() receives false, true or false.
				dialog.setTitle("").setMessage(message).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel(); 
					}
				}).setNeutralButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm(); 
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

}
