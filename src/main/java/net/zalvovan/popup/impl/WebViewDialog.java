/*
 * Shows a queue of promotion popups in a single dialog, one at a time. Each popup is either a
 * remote web page or a cached HTML file whose images are drawn as native ImageViews. The
 * constructor filters and sorts the entry list. open() checks that something can be shown and
 * calls show(), which runs onCreate to build the views for the last entry. Each close() moves to
 * the previous entry in showUrls until the first one is closed, and only then is the dialog
 * cancelled and the listener told. Shared state includes currentUrl, currentrlOrder, the views
 * array, the bitmap list and the sampling value that the heap checks set.
 */
package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView;
import net.zalvovan.attribution.AttributionNetwork;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * currentUrl and currentrlOrder must always agree: currentUrl is showUrls.get(showUrls.size() - 1
 * - currentrlOrder), and views uses the same index for any WebView made for that entry.
 */
public class WebViewDialog extends Dialog {

    final static String TAG = WebViewDialog.class.getName();

    /**
     * Counts how many entries the user has already closed. The shown entry sits at index size - 1
     * - currentrlOrder, so with 3 entries the values 0, 1 and 2 map to indexes 2, 1 and 0.
     */
    int currentrlOrder = 0;

    /**
     * Placement code given to the constructor. Only entries whose "webViewLoc" equals it are kept,
     * and it is passed along with every show, click and close log.
     */
    private int webViewLocation = 0;

    /**
     * Entries that passed the constructor's filters, sorted by descending "priority". Display
     * starts at the end of this list and moves toward index 0.
     */
    private ArrayList showUrls = new ArrayList();
    JSONObject currentUrl = new JSONObject();

    /**
     * Bitmaps decoded for the current image popup. clearImageViewData recycles them whenever a
     * popup is closed.
     */
    private ArrayList currentBitmap = new ArrayList();

    /**
     * Page URLs that finished loading after an error. moveWebViewFirst reloads an entry whose
     * fileUrl is listed here when it comes back into view.
     */
    List errorUrls = new ArrayList();

    /**
     * Set to 5% of the display size only when not full screen, otherwise left at 0.
     * getImageViewData subtracts twice the width margin when it computes the image width.
     */
    private int widthMargin = 0;
    private int heightMargin = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;

    private boolean isFullScreen = false;

    View mainView;
    View errorView;
    WebView linkWebView;
    private LinearLayout imageViewLayout;
    private ScrollView imageViewScrollView;
    private FrameLayout webViewFrameLayout;
    LinearLayout loadingLayout;
    boolean isError = false;

    private CheckBox checkBox;
    private Button closeWebViewButton;
    private TextView doNotShowTodayTextView;

    Activity activity;
    Context context;

    String playerID;

    UiView.ShowViewListener showViewListener;

    /**
     * One slot per showUrls entry. A slot holds a WebView only for a web-type entry that has no
     * cached file data. Every other slot stays null, which is why readers check for null first.
     */
    View[] views;

    /**
     * Becomes true after the final close has run its callbacks. Later close() calls then return
     * true without cancelling, logging or notifying again.
     */
    private boolean closeCallbackFlag = false;

    /**
     * Output of checkHeapSize and input to the next decode in getImageViewData. checkHeapSize must
     * therefore run just before each decode, or the decode would use the value left over from the
     * previous image.
     */
    private int bitmapSamplingValue = 1; // default : no sampling

    private int theme;

    String gameUrl;

    /**
     * Keeps an entry only if it has not been muted for today, matches webViewLoc, and, when it is
     * an image entry with cached HTML, all of its referenced image files exist. The kept entries
     * are sorted by descending priority. Then the leading image entries of the received list are
     * put through the heap check, and any that fail are taken out of showUrls. The do/while(false)
     * block only lets the empty-list check leave early with break.
     */
    public WebViewDialog(Activity activity, int webViewLoc, boolean isFullScreen, int theme, ArrayList urls, String gameUrl, String playerID, UiView.ShowViewListener showViewListener) {
        super(activity, theme);

        do {
            // Set member variables
            this.activity = activity;
            // The application context is kept for file and preference access so the dialog does
            // not hold the activity's context for those calls.
            this.context = activity.getApplicationContext();
            this.showViewListener = showViewListener;
            this.gameUrl = gameUrl;
            this.isFullScreen = isFullScreen;
            this.theme = theme;

            this.webViewLocation = webViewLoc;

            showUrls.clear();

            this.playerID = playerID;

            // Validate target WebView fileUrl
            for (JSONObject file : (ArrayList<JSONObject>)urls) {
                String url = file.optString("fileUrl");

                // If the user chose not to show this URL's WebView today, skip it
                String transactionDateInfo = DataManager.loadTransactions(context, url);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String currentDateInfo = dateFormat.format(new Date());

                // Both strings use the yyyyMMdd format. An entry muted on a past day therefore
                // differs from today's string and is shown again.
                if (!transactionDateInfo.equals(currentDateInfo)) {
                    if (webViewLoc == file.optInt("webViewLoc", 0)) {
                        boolean isValidHTML = true; // Assume the file is valid

                        // An entry with no cached data skips the image checks and stays valid, so
                        // web entries and not-yet-downloaded entries are both kept.
                        String fileName = getFileNameFromUrl(file);
                        String data = DataManager.getFileData(activity.getApplicationContext(), fileName);
                        if (!TextUtils.isEmpty(data)) {

                            // If the target WebView is ImageView, check it out
                            if (file.optString("webViewTypeCd").equals("0")) {
                                // Only type "0" entries are image popups. For them, validity means
                                // every <img src> file named in the HTML exists locally.
                                isValidHTML = checkImageViewData(data);
                            }

                            // If the target WebView is ImageView but its images are missing, remove the stored files
                            if (!isValidHTML) {
                                // Both the cached HTML and its "temp" copy are deleted, so a popup
                                // with missing images cannot be found on a later run until it is
                                // stored again.
                                File HTMLFile = new File(context.getFilesDir(), getFileNameFromUrl(file));
                                HTMLFile.delete();
                                File tempHTMLFile = new File(context.getFilesDir(), getTempFileNameFromUrl(file));
                                tempHTMLFile.delete();
                            }
                        }
                        if (isValidHTML) {
                            // Regardless of WEBVIEW_TYPE, add target WebView to temporary list(showUrls).
                            showUrls.add(file);
                        }
                    }
                }
            }

            // sort : JSONObject in showUrls
            Collections.sort(showUrls, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject data1, JSONObject data2) {
                    int result = 0;

                    // Entries with no "priority" count as 0. Sorting priorities 3, 1 and 2 gives
                    // 3, 2, 1, so the entry with priority 1 is shown first. Priority 0, the
                    // cross-promotion case, sorts to the end and therefore shows before all
                    // others.
                    int data1Value = data1.optInt("priority", 0);
                    int data2Value = data2.optInt("priority", 0);

                    if (data1Value > data2Value) {
                        result = -1;
                    } else if (data1Value < data2Value){
                        result = +1;
                    }

                    return result;
                }
            });

            // Nothing to check when the received list is empty
            if (urls.size() == 0)
                break;

            // Entries are collected first and removed after the loop. The loop reads urls, not
            // showUrls, so removing from showUrls inside it would not change the loop, but
            // collecting keeps the steps separate.
            List<JSONObject> wishRemove = new ArrayList<JSONObject>();

            // check memory status of the leading ImageView entries
            for (int i = 0; i < urls.size() ; i++) {

                // Stops at the first non-image entry, so only the run of image entries at the
                // start of the received list is checked against the heap.
                if (!((JSONObject)urls.get(i)).optString("webViewTypeCd").equals("0")) {
                    break;
                }

                String strRsp = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl((JSONObject) urls.get(i)));

                // This call also overwrites displayWidth, displayHeight and bitmapSamplingValue as
                // side effects.
                boolean check = getFirstHeapSizeCheckResult(strRsp);

                if (!check) {
                    wishRemove.add((JSONObject) urls.get(i));
                }
            }

            // List.remove uses JSONObject equality, which is identity, so it removes the same
            // object that the filtering loop added.
            for (int i = 0; i < wishRemove.size() ; i++) {
                showUrls.remove(wishRemove.get(i));
            }

        } while (false);

    }

    /**
     * Used only when the dialog is not full screen. The assignment replaces every existing window
     * flag with FLAG_DIM_BEHIND alone, and the activity behind is dimmed at 70%.
     */
    @SuppressLint("InlinedApi")
    private void setSubScreenWindowParams() {
        Window window = getWindow();

        // get the layout params
        WindowManager.LayoutParams wlp = window.getAttributes();

        // dim the area behind the dialog
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // set the dim amount
        wlp.dimAmount = 0.7f;

        // assign the attributes (i.e. layout params) to the window
        window.setAttributes(wlp);

        // The fullscreen flag, which hides the status bar, is skipped only for the translucent
        // no-title theme.
        if (theme != android.R.style.Theme_Translucent_NoTitleBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * Hands the URL to any activity that handles ACTION_VIEW. A bad URI or a missing handler is
     * caught and only printed, so a click never crashes the dialog.
     */
    final void startActivityFromUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri .parse(url));
            activity.startActivity(i);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "priority" defaults to -1 here, so only an explicit 0 counts as cross promotion.
     */
    final boolean isCrossPromotionView() {
        // a priority of 0 marks a cross-promotion view

        if (currentUrl != null) {
            int priority = currentUrl.optInt("priority", -1);
            if (priority == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 when currentUrl is null or has no "adKey". sendAttributionOpenLog reads 0 as "not
     * a cross-promotion view".
     */
    final int getAdKey () {
        int adKey = 0;
        Log.v(TAG, "getAdKey.");
        if (null == currentUrl) {
            Log.v(TAG, "getAdKey. currentUrl is null.");
        } else {
            adKey = currentUrl.optInt("adKey", 0);

            Log.v(TAG, "adKey : " + adKey);
        }

        return adKey;
    }

    final String getTargetGameCode () {
        String targetGameCode = null;
        Log.v(TAG, "getTargetGameCode.");

        if (null == currentUrl) {
            Log.v(TAG, "getTargetGameCode. currentUrl is null.");
        } else {
            // Returns null when the key is absent, and sendAttributionOpenLog treats that as
            // empty.
            targetGameCode = currentUrl.optString("targetGameCode", null);

            Log.v(TAG, "targetGameCode : " + targetGameCode);
        }

        return targetGameCode;
    }

    /**
     * Sends the attribution click on the session's thread pool so the network call stays off the
     * UI thread. The ad key and game code are read from currentUrl when the task runs.
     */
    final void sendAppClick() {
        final SessionImpl instance = SessionImpl.getInstance();

        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final AttributionNetwork.AttributionData attributionData = new AttributionNetwork.AttributionData();

                // The device key, advertising id and player id come from the session and utility
                // classes, not from the popup entry.
                attributionData.adKey = getAdKey();
                attributionData.deviceKey = net.zalvovan.util.Utils.getAndroidID(context);
                attributionData.gameCode = getTargetGameCode();
                attributionData.platformAdId = net.zalvovan.util.Utils.getAdvertisingId(context);
                attributionData.channelUserId = instance.getPlayerID();

                HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String s) {
                        Log.d(TAG, "appClick onReceived result : " + result + ", response : " + s);
                    }
                };

                // The endpoint comes from the session's URL table under "attributionUrl". The
                // response is only logged.
                String appClickUrl = instance.getUrl("attributionUrl");
                AttributionNetwork.appClick(context, appClickUrl, attributionData, listener);
            }
        });
    }

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
    protected void onCreate(Bundle savedInstanceState) {
        // showUrls must not be empty here, because get(size - 1) would throw. open() checks the
        // size before it calls show(), which is what triggers onCreate.
        super.onCreate(savedInstanceState);

        // 1. current UrlObj is the last one
        currentUrl = (JSONObject) showUrls.get(showUrls.size() - 1);

        // 2. Set window params
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if (!isFullScreen) {
            setSubScreenWindowParams();
        }

        // 3. Set view
        this.setContentView(net.zalvovan.util.Utils.getResourceId(activity, "layout", "nm_promotion_view"));

        mainView = findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_layout"));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();

        // Size adjustment(5% of full screen)
        Display display =((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Example: on a 1080x1920 display the margins become 54 and 96 pixels on each side. The
        // casts truncate toward zero.
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        final double marginRatio = 0.05;

        if (!isFullScreen) {
            widthMargin = (int) ((double) displayWidth * marginRatio);
            heightMargin = (int) ((double) displayHeight * marginRatio);
            params.setMargins(widthMargin, heightMargin, widthMargin, heightMargin); // margin set(5%)
        }
        mainView.setLayoutParams(params);

        imageViewLayout = (LinearLayout) findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_imageview_layout"));
        imageViewScrollView = (ScrollView) findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_scrollview"));

        loadingLayout = (LinearLayout) findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_loading"));

        checkBox = (CheckBox) findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_checkbox"));
        doNotShowTodayTextView = (TextView) findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_textview"));

        // Fixed text size in full-screen portrait mode
        int screenOrientation = activity.getResources().getConfiguration().orientation;
        // Only full-screen portrait uses a fixed 15sp. Every other case keeps the layout's text
        // size.
        if (this.isFullScreen && android.content.res.Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
            doNotShowTodayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)15.0d );
        }

        closeWebViewButton = (Button) findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_closebutton"));
        closeWebViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The default "Y" shows the checkbox. Only an explicit "N" hides it, and reloadWebView
        // repeats this test for each later entry.
        if (currentUrl.optString("todayEnableFlag", "Y").equals("N")) {
            checkBox.setVisibility(View.INVISIBLE);
            doNotShowTodayTextView.setVisibility(View.INVISIBLE);;
        }

        errorView = findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_error_layout"));

        // 4. WebView settings
        WebViewClient webViewClient = new WebViewClient() {
            // One client is shared by linkWebView and every WebView in views. Its callbacks
            // therefore always act on currentUrl and the single error flag, whichever view fired
            // them.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading " + url);

                // Clears the error state of the previous load so that onPageFinished judges only
                // the navigation that starts now.
                isError = false; // initialize

                // for AdKey
                if (isCrossPromotionView()) {

                    // The attribution click is sent for any navigation in a cross-promotion view,
                    // before the target is known.
                    sendAppClick();

                }
                //click on 수신 확인 reload
                if (url.startsWith("http://receiveRewardOk") ||
                        url.startsWith("http://receiverewardok")) {

                    if (null != showViewListener) {
                        showViewListener.onRewarded();
                    }

                    int s = url.indexOf("action=");
                    if (s > -1) {
                        url = url.substring(s + "action=".length());

                        Log.v(TAG, "reload url : " + url);

                        view.loadUrl(url);
                    }

                    return true;
                }

                // The bracket markers are tested in a fixed order and use contains, not
                // startsWith, and everything after the marker becomes the target URL. Each marker
                // consumes the navigation by returning true.
                if(url.contains("http://[run]")){ // WINDOW_TARGET_RUN
                    Log.d(TAG, "RUN WINDOW");

                    sendClickLog();

                    String openUrl = url.substring("http://[run]".length());

                    DialogUtility.showRunorInstallGame(activity, gameUrl, openUrl, getAdKey(), new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                    return true;

                }else if(url.contains("http://[blankLink]")){ // WINDOW_TARGET_BLANK
                    Log.d(TAG, "NEW WINDOW");

                    sendClickLog();

                    String openUrl = url.substring("http://[blankLink]".length());
                    startActivityFromUrl(openUrl);
                    return true;

                }else if(url.contains("http://[userIdLink]")){ // WINDOW_TARGET_USERID
                    Log.d(TAG, "USERID WINDOW");

                    sendClickLog();

                    String openUrl = url.substring("http://[userIdLink]".length());

                    if (openUrl.contains("?")) {
                        openUrl = openUrl + "&userId=" + playerID;
                        view.loadUrl(openUrl);
                    } else {
                        openUrl = openUrl + "?userId=" + playerID;
                        view.loadUrl(openUrl);
                    }
                    return true;

                }else if(url.contains("http://[selfLink]")){ // WINDOW_TARGET_SELF
                    Log.d(TAG, "CURRENT WINDOW");

                    sendClickLog();

                    String openUrl = url.substring("http://[selfLink]".length());
                    view.loadUrl(openUrl);
                    return true;

                } else if(!currentUrl.optString("fileUrl", "").equalsIgnoreCase(url)){ // WINDOW_TARGET_DEFAULT, and click a link inside WebView
                    // A click is logged only when the URL differs from the entry's own fileUrl,
                    // case ignored, so the popup's first page load is not counted as a click.
                    Log.d(TAG, "DEFAULT WINDOW");

                    sendClickLog();
                }

                // Store links open outside the app and are not loaded in the WebView. Note that a
                // store link has already been logged as a click by the branch above.
                if(url.contains("market://details?id=")){
                    startActivityFromUrl(url);
                    return true;
                }

                // Everything else falls to the default handling, which lets the WebView load the
                // URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the spinner and shows the main view so the error layout can appear. The
                // actual switch to the error view happens in onPageFinished, which reads isError.
                Log.v(TAG, "onReceivedError " + failingUrl);

                if (View.VISIBLE == loadingLayout.getVisibility()) {
                    loadingLayout.setVisibility(View.GONE);
                }

                if (View.INVISIBLE == mainView.getVisibility()) {
                    mainView.setVisibility(View.VISIBLE);
                }

                isError = true;

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted " + url);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished " + url);

                if (View.VISIBLE == loadingLayout.getVisibility()) {
                    loadingLayout.setVisibility(View.GONE);
                }

                // On an error the page view is hidden behind errorView and its URL is recorded for
                // a retry. Otherwise the page is shown and errorView is hidden.
                if (isError) {

                    if (View.INVISIBLE == errorView.getVisibility()) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    if (View.VISIBLE == view.getVisibility()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    errorUrls.add(url);

                } else {

                    if (View.INVISIBLE == mainView.getVisibility()) {
                        mainView.setVisibility(View.VISIBLE);
                    }

                    if (View.INVISIBLE == view.getVisibility()) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (View.VISIBLE == errorView.getVisibility()) {
                        errorView.setVisibility(View.INVISIBLE);
                    }
                }

                super.onPageFinished(view, url);
            }
        };

        linkWebView = (WebView) findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_link_webview"));
        // JavaScript is enabled on every popup WebView, and all navigations go through the shared
        // client above.
        linkWebView.getSettings().setJavaScriptEnabled(true);
        linkWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        linkWebView.setWebViewClient(webViewClient);

        webViewFrameLayout = (FrameLayout) findViewById(net.zalvovan.util.Utils.getResourceId(activity, "id", "nm_promotion_framelayout"));

        // Pass cookies to WebView
        if (Build.VERSION.SDK_INT < 11) {
            // Only on API levels below 11 are cookies pushed for every non-empty fileUrl, using
            // the same cookie map each time.
            for (int i = 0; i < showUrls.size() ; i++) {

                JSONObject obj = (JSONObject) showUrls.get(i);

                String url = obj.optString("fileUrl", "");

                if (!TextUtils.isEmpty(url)) {
                    Map cookies = PopupImpl.getInstance().getCookieForPromotionView();
                    CookieHelper.setCookies(activity.getApplicationContext(), url, cookies);
                }
            }
        }

        // Sized to showUrls so that indexes match the entry order used by currentrlOrder.
        views = new View[showUrls.size()];

        for (int i = 0; i < showUrls.size(); i++) {

            JSONObject obj = (JSONObject) showUrls.get(i);
            String data = DataManager.getFileData(activity, getFileNameFromUrl(obj));

            String webViewTypeCd = obj.optString("webViewTypeCd");
            // A WebView is made, attached and starts loading at once for each web entry without
            // cached data. Every such page therefore loads in the background while earlier popups
            // are shown. If any is made, the image scroll view is hidden.
            if (TextUtils.isEmpty(data) && !webViewTypeCd.equals("0")) {

                views[i] = new WebView(activity);
                FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                views[i].setLayoutParams(webViewParams);

                ((WebView) views[i]).getSettings().setJavaScriptEnabled(true);

                ((WebView) views[i]).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                ((WebView) views[i]).setWebViewClient(webViewClient);

                webViewFrameLayout.addView(views[i]);

                ((WebView) views[i]).loadUrl(obj.optString("fileUrl"));

                if (View.VISIBLE == imageViewScrollView.getVisibility()) {
                    imageViewScrollView.setVisibility(View.GONE);
                }
            }
        }

        // 5. Draw ImageView(s) when the last entry is an ImageView
        int last = showUrls.size() - 1;
        // Only the first entry shown, the last one in the list, is drawn here. Later image entries
        // are drawn by moveWebViewFirst.
        JSONObject obj = (JSONObject) showUrls.get(last);
        if (obj.optString("webViewTypeCd").equals("0")) {
            // draw ImageView(s)
            String data = DataManager.getFileData(activity, getFileNameFromUrl(obj));
            if (View.VISIBLE != imageViewScrollView.getVisibility()) {
                imageViewScrollView.setVisibility(View.VISIBLE);
            }
            getImageViewData(data, imageViewLayout);
        }

        // Any web pages still loading do not keep the spinner up. It is hidden once the views are
        // built, and the page clients hide it again when they finish.
        if (View.VISIBLE == loadingLayout.getVisibility()) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (View.INVISIBLE == mainView.getVisibility()) {
            mainView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With one entry, a web entry is always accepted, and an image entry needs cached data,
     * existing image files and a passing heap check. With several entries it is enough that one
     * entry is a web entry, or is an image entry with data whose images all exist, and no heap
     * check runs.
     */
    private boolean checkShowUrls(){
        boolean isValidShowUrls = false;

        if (1 == showUrls.size()) { // If WebView exists only one
            JSONObject appConfirmObj = (JSONObject) showUrls.get(showUrls.size() - 1);
            String webViewTypeCd = appConfirmObj.optString("webViewTypeCd", "");

            // in case : last WebView type is "IMAGE_VIEW"
            if (webViewTypeCd.equals("0")) {
                String data = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(appConfirmObj));

                if (TextUtils.isEmpty(data)) {
                    Log.v(TAG, "fileData is null");
                } else {
                    if (!checkImageViewData(data)) {
                        Log.v(TAG, "imageViewData is null");
                    } else {
                        if (!checkImageHeapData(data)) {
                            Log.v(TAG, "heapSize is overflow");
                        } else {
                            isValidShowUrls = true;
                        }
                    }
                }
            } else { // in case : last WebView type is "WEB_VIEW"
                isValidShowUrls = true;
            }
        } else { // If WebView exists more than one
            // The loop stops at the first usable entry, so later entries are not examined.
            for(Object obj : showUrls) {
                JSONObject appConfirmObj = (JSONObject) obj;
                String webViewTypeCd = appConfirmObj.optString("webViewTypeCd", "");

                if (!webViewTypeCd.equals("0")) { // in case : WebView type is not "IMAGE_VIEW"
                    isValidShowUrls = true;
                    break;
                } else {  // in case : WebView type is "IMAGE_VIEW"
                    String data = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(appConfirmObj));
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    } else {
                        if (checkImageViewData(data)) {
                            isValidShowUrls = true;
                            break;
                        }
                    }
                }
            }

            if (!isValidShowUrls) {
                Log.v(TAG, "fileData is null or imageViewData is null");
            }
        }

        return isValidShowUrls;
    }

    /**
     * Logs an impression only for cross-promotion entries, which need a non-zero adKey and a
     * non-empty targetGameCode. It runs for the first popup in open() and for each next popup in
     * reloadWebView.
     */
    private void sendAttributionOpenLog() {
        Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + currentUrl);

        if (null == activity) {
            Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
            return;
        }

        int adKey = getAdKey();
        if (0 == adKey) {
            Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
            return;
        }

        String targetGameCode = getTargetGameCode();
        if (TextUtils.isEmpty(targetGameCode)) {
            Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
            return;
        }

        ZalvovanLog.impression(activity.getApplicationContext(), adKey, targetGameCode);

        Log.v(TAG, "sendAttributionOpenLog sent.");
    }

    /**
     * Returns a status message and reports onFailed or onOpened to the listener. Only the success
     * path calls show(), and only that path leads to onCreate, which depends on showUrls being
     * non-empty.
     */
    public String open() {
        Log.v(TAG, "open. showUrls size : " + showUrls.size());

        String sendMessage = "";
        if (showUrls.size() > 0) {
            if (!checkShowUrls()) {
                Log.d(TAG, "WebViewPopup " + "failed");

                if (showViewListener != null) {
                    showViewListener.onFailed();
                }
                sendMessage = "There is no data to show WebView";
            } else {
                // The listener's onOpened and the open logs come after show(), so they fire after
                // the dialog's views exist.
                show();

                Log.d(TAG, "WebViewPopup opened");
                if (showViewListener != null) {
                    showViewListener.onOpened();
                }

                ZalvovanLog.showPopupView();

                sendAttributionOpenLog();

                sendMessage = "WebView has been opened successfully";
            }
        } else {
            Log.v(TAG, "open. showUrls size is 0");

            Log.d(TAG, "WebViewPopup " + "failed");
            if (showViewListener != null) {
                showViewListener.onFailed();
            }
            sendMessage = "There is no data to show WebView";
        }

        return sendMessage;
    }

    /**
     * The bitmaps must be recycled after the views stop needing them. close() clears the image
     * views' scroll position first, and getImageViewData removes the old views before decoding new
     * images.
     */
    private void clearImageViewData(){
        for (Object b : currentBitmap) {
            Bitmap bitmap = (Bitmap) b;
            bitmap.recycle();
        }
        currentBitmap.clear();
    }

    /**
     * Returns true only when the last popup is closed, or when it had already been closed.
     * Advancing to the next popup returns false. The close button, the back key and the low-memory
     * and missing-image paths all use it.
     */
    public boolean close() {
        boolean isSendCallback = false;

        // Reset WebView Error flag
        isError = false;

        // A link page opened from an image is blanked and hidden so that the next popup does not
        // show it.
        if (linkWebView != null) {
            if (linkWebView.getVisibility() == View.VISIBLE){
                linkWebView.loadUrl("about:blank");
                linkWebView.setVisibility(View.GONE);
            }
        }

        imageViewScrollView.smoothScrollTo(0, 0);

        clearImageViewData();

        // Example with 3 entries: closes at currentrlOrder 0 and 1 advance to the next entry, and
        // the close at 2 ends the dialog.
        if (currentrlOrder < showUrls.size() - 1) {

            // Blanking the page stops a background page that has been closed from playing media or
            // running scripts.
            if((WebView) views[showUrls.size() - 1 - currentrlOrder] != null)
                ((WebView) views[showUrls.size() - 1 - currentrlOrder]).loadUrl("about:blank");

            // The "don't show today" choice is saved for the entry being closed, before currentUrl
            // moves on.
            saveTransaction();
            int csId = -1;
            long hId = -1;
            long sId = -1;

            int seq = currentUrl.optInt("seq", 0);

            JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");

            if (segmentInfo != null) {
                csId = segmentInfo.optInt("csId", -1);
                hId = segmentInfo.optLong("hId", -1);
                sId = segmentInfo.optLong("sId", -1);
            }

            ZalvovanLog.closePopupView(webViewLocation, seq, csId, hId, sId);

            // log that the next popup is shown
            ZalvovanLog.showPopupView();

            // Both close and show are logged before the move, so the show log goes out before the
            // next entry's views are built.
            reloadWebView();
        } else {

            // A second close after the final one returns true without logging or notifying again.
            if (closeCallbackFlag) {
                isSendCallback = true;
            } else {
                if((WebView) views[showUrls.size() - 1 - currentrlOrder] != null)
                    ((WebView) views[showUrls.size() - 1 - currentrlOrder]).loadUrl("about:blank");

                saveTransaction();
                // cancel() dismisses the dialog, which runs the dismiss override below.
                this.cancel();
                int csId = -1;
                long hId = -1;
                long sId = -1;
                int seq = currentUrl.optInt("seq", 0);
                JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");
                if (segmentInfo != null) {
                    csId = segmentInfo.optInt("csId", -1);
                    hId = segmentInfo.optLong("hId", -1);
                    sId = segmentInfo.optLong("sId", -1);
                }

                ZalvovanLog.closePopupView(webViewLocation, seq, csId, hId, sId);


                Log.d(TAG, "WebViewPopup " + "closed");
                if (null != showViewListener) {
                    showViewListener.onClosed();
                }
                closeCallbackFlag = true;

                // Clears the shared popup flag so that a later promotion request is not blocked.
                PopupImpl.getInstance().setIsCalledPromotion(false);

                isSendCallback = true;
            }
        }

        return isSendCallback;
    }

    private void moveWebViewFirst() {

        // Runs after reloadWebView has advanced currentrlOrder. The previous entry's index is
        // therefore size - currentrlOrder: with 3 entries and currentrlOrder 1, the new entry is
        // at index 1 and the one just closed at index 2.
        String data = DataManager.getFileData(activity, getFileNameFromUrl(currentUrl));
        // index of the previously shown view
        int listIndex = showUrls.size() - currentrlOrder;

        // With no cached data, an image entry cannot be drawn and is closed at once. A web entry
        // shows its already-loaded WebView once the previous one is hidden, and a page that had
        // failed is loaded again.
        if(TextUtils.isEmpty(data)) {

            if (currentUrl.optString("webViewTypeCd").equals("0")) {
                close();
            } else {
                if (View.GONE != imageViewScrollView.getVisibility()) {
                    imageViewScrollView.setVisibility(View.GONE);
                }

                if (views[listIndex] != null) {
                    views[listIndex].setVisibility(View.GONE);
                }

                final String sUrl = currentUrl.optString("fileUrl", "");

                if (errorUrls.contains(sUrl)) {
                    if (views[showUrls.size() - 1 - currentrlOrder] instanceof WebView) {
                        ((WebView)views[showUrls.size() - 1 - currentrlOrder]).loadUrl(sUrl);
                    }
                }
            }
        } else {
            // With cached data only image entries are drawn. A web entry that has cached data has
            // no view of its own in views.
            if (currentUrl.optString("webViewTypeCd").equals("0")) {
                if (views[listIndex] != null) {
                    views[listIndex].setVisibility(View.GONE);
                }
                if (View.VISIBLE != imageViewScrollView.getVisibility()) {
                    imageViewScrollView.setVisibility(View.VISIBLE);
                }
                getImageViewData(data, imageViewLayout);
            }
        }


    }

    /**
     * The next entry must be selected before the impression log and before moveWebViewFirst,
     * because both read currentUrl.
     */
    private void reloadWebView() {

        // reload next WebView
        currentrlOrder++;
        Log.d(TAG, "WebViewPopup " + currentrlOrder +"'s popUp closed");

        currentUrl = (JSONObject) showUrls.get(showUrls.size() - 1 - currentrlOrder);

        sendAttributionOpenLog();

        moveWebViewFirst();

        // This check always holds on the path from close(), because close() only advances while
        // entries remain. The checkbox is then reset for the new entry, and its visibility follows
        // that entry's "todayEnableFlag".
        if (showUrls.size() - currentrlOrder - 1 >= 0) {
            // Set check box status
            checkBox.setChecked(false);
            if (currentUrl.optString("todayEnableFlag").equals("N")) {
                checkBox.setVisibility(View.INVISIBLE);
                doNotShowTodayTextView.setVisibility(View.INVISIBLE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                doNotShowTodayTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only when the checkbox is ticked is today's yyyyMMdd date stored with the entry's fileUrl.
     * The constructor compares the date loaded for that URL with today and skips the entry until
     * the date changes.
     */
    private void saveTransaction() {

        if (checkBox.isChecked()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String date = dateFormat.format(new Date());

            // Create deny info
            JSONObject denyInfo = new JSONObject();
            try {
                denyInfo.put("date", date);
                String url = currentUrl.optString("fileUrl", "");
                denyInfo.put("noticeUrl", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.v(TAG, "User clicked checkbox. save info.\n" + denyInfo);
            DataManager.saveTransaction(activity.getApplicationContext(), denyInfo);
        }
    }

    /**
     * The back key is routed to close(), so it moves to the next popup rather than dismissing the
     * whole queue.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    public String getFileNameFromUrl(JSONObject HTML) {
        String fileUrl = HTML.optString("fileUrl", "");
        String[] fileNameTokens = fileUrl.split("/");
        String fileName = fileNameTokens[fileNameTokens.length - 1];
        return fileName;
    }

    /**
     * Same rule with "temp" appended: "b.html" becomes "b.htmltemp".
     */
    private String getTempFileNameFromUrl(JSONObject HTML) {
        String fileUrl = HTML.optString("fileUrl", "");
        String[] fileNameTokens = fileUrl.split("/");
        String fileName = fileNameTokens[fileNameTokens.length - 1];
        return fileName + "temp";
    }

    /**
     * Returns true when every <img src> file named in the HTML exists locally, and also when there
     * are none. It returns false at the first missing file.
     */
    private boolean checkImageViewData(String imageViewData){
        List<String> URLs = new ArrayList<String>();
        List<String> links = new ArrayList<String>();

        // The lookbehind only matches the exact text `<img src="`, so other attribute order,
        // spacing or single quotes are not found.
        Pattern MY_PATTERN1 = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m1 = MY_PATTERN1.matcher(imageViewData);
        while (m1.find()) {
            URLs.add(m1.group());
        }

        Pattern MY_PATTERN2 = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher m2 = MY_PATTERN2.matcher(imageViewData);
        while (m2.find()) {
            links.add(m2.group());
        }

        if(URLs.size() != 0) {

            for (int i = 0; i < URLs.size(); i++) {

                String sImageUrl = URLs.get(i);
                String[] sImageUrlTokens = sImageUrl.split("/");
                String sImageFileName = sImageUrlTokens[sImageUrlTokens.length - 1];

                if (!Utils.isExistFile(activity, sImageFileName)){
                    return false;
                }

            }

        } else
            return true;

        return true;
    }

    /**
     * Reads the bounds of every image without loading pixels and adds up the ARGB size in MB. It
     * fails when the used heap plus that sum reaches 90% of the maximum heap, or when any image
     * file cannot be read.
     */
    private boolean checkImageHeapData(String HTMLData) {
        List<String> URLs = new ArrayList<String>();
        List<String> links = new ArrayList<String>();

        Pattern MY_PATTERN1 = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m1 = MY_PATTERN1.matcher(HTMLData);
        while (m1.find()) {
            URLs.add(m1.group());
        }

        Pattern MY_PATTERN2 = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher m2 = MY_PATTERN2.matcher(HTMLData);
        while (m2.find()) {
            links.add(m2.group());
        }

        if(URLs.size() != 0) {
            BitmapFactory.Options options_bitmap = new BitmapFactory.Options();

            boolean sampleflag=false; // set when an image size could not be read
            long sizeSum=0;

            //To check the size, Map over the ImageUrls' array and get each sizes and sum them.
            for(int i=0; i<URLs.size(); i++){
                String ImageUrl = URLs.get(i);
                try {

                    options_bitmap.inJustDecodeBounds=true;
                    // get the size of image inputstream.
                    String[] imageFileNameTokens = ImageUrl.split("/");
                    InputStream imageStream = new FileInputStream(new File(activity.getFilesDir(), imageFileNameTokens[imageFileNameTokens.length - 1]));
                    BitmapFactory.decodeStream(imageStream, null, options_bitmap);
                    imageStream.close();
                    // Each image is converted to MB and truncated before it is added: 1080x1920x4
                    // = 8,294,400 bytes, which gives 7. Images under 1 MB therefore add nothing.
                    sizeSum = sizeSum + (long)(options_bitmap.outWidth*options_bitmap.outHeight*4)/(1024*1024); //MB 단위로 size를 저장하고 있음.
                } catch (MalformedURLException e) {
                    sampleflag = true;
                } catch (IOException e) {
                    sampleflag = true;
                }
            }

            // totalMemory is the heap the runtime has claimed so far, used here as the current
            // size. A maximum of 256 MB gives a limit of 230.
            long initSize = Runtime.getRuntime().totalMemory()/(1024*1024); // total memory size(in MB).
            long heapSize =  Runtime.getRuntime().maxMemory()/(1024*1024);//  heapSize -> now maximum heapsize
            long availableSize = (long)(heapSize*0.9f); // 90% of the maximum heap size

            Log.v(TAG, "currentHeapSize : " + initSize);
            Log.v(TAG, "maxHeapSize : " + availableSize);
            Log.v(TAG, "imageHeapSizeSum : " + sizeSum);
            Log.v(TAG, "exceptionFlag : " + sampleflag);

            if(initSize+sizeSum >= availableSize)
                return false;

            if(sampleflag)
                return false;

            return true;

        } else
            return true;
    }

    /**
     * Decides whether one image fits in the heap at the given sample size and records the sample
     * to use in bitmapSamplingValue. It falls back to sample 2 only when the requested sample is 1
     * and halving each side is enough.
     */
    private boolean checkHeapSize(int fileOptWidth, int fileOptHeight, int samplesizeValue) {
        int samplingValue = samplesizeValue;
        boolean isAvailable = false; // assume to do NOT have available memory

        // Callers pass min(image/display) ratios, which are 0 for images smaller than the display.
        // Treating 0 as 1 avoids dividing by zero below.
        if (samplingValue == 0) {
            samplingValue = 1;
        }

        long initSize = Runtime.getRuntime().totalMemory()/(1024*1024); // total memory size(in MB).
        long maxHeapSize = Runtime.getRuntime().maxMemory()/(1024*1024);//  heapSize -> now maximum heapsize
        maxHeapSize = (long)(maxHeapSize*0.9f); // Check maximum available heap size(90%)
        // Example: 4000x3000 at sample 1 is 48,000,000 bytes, which gives 45 MB. With 200 MB used
        // and a 230 MB limit, 245 exceeds the limit. At half size it is 11 MB, 211 stays under the
        // limit, and sampling 2 is chosen.
        long currentFileSize = fileOptWidth/samplingValue*(fileOptHeight/samplingValue)*4/(1024*1024); //MB 단위로 size를 저장하고 있음.

        // Below API 11 the native heap's allocated size is used as the current size instead of
        // totalMemory.
        if (Build.VERSION.SDK_INT < 11)
            initSize = Debug.getNativeHeapAllocatedSize()/(1024*1024); // for API level 10th

        Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + currentFileSize + " / Current Heap Size : " + initSize + " / Max Heap Size : " + maxHeapSize);

        if (initSize+currentFileSize >= maxHeapSize) { // if file is too big to proceed, try to resize it
            if (samplingValue == 1) { // sampling 1 -> 2
                // The same sum at half width and half height. If even that reaches the limit, the
                // image is rejected and the sample is reset to 1.
                if(initSize+fileOptWidth/2*(fileOptHeight/2)*4/(1024*1024) >=  maxHeapSize) { // check maximum memory size
                    isAvailable = false; // not enough memory even at half size

                    this.bitmapSamplingValue = 1; // default : no sampling
                } else {
                    isAvailable = true; // enough available memory

                    this.bitmapSamplingValue = 2;
                }
            } else {
                isAvailable = false; // do not enough available memory, fail

                this.bitmapSamplingValue = 1; // default : no sampling
            }
        } else { // enough memory can hold the image file
            isAvailable = true;

            this.bitmapSamplingValue = samplingValue;
        }

        return isAvailable;
    }

    /**
     * Returns false for empty data. Otherwise it starts from the image-exists check and then runs
     * checkHeapSize for each image, stopping at the first failure. With no images the exists check
     * decides alone.
     */
    private boolean getFirstHeapSizeCheckResult(String data) {
        Log.v(TAG, "getFirstHeapSizeCheckResult : " + data);
        boolean isAvailable = false; // set default : no available memory

        if (!TextUtils.isEmpty(data)) {
            isAvailable = checkImageViewData(data);

            List<String> URLs = new ArrayList<String>();

            Pattern MY_PATTERN1 = Pattern.compile("(?<=<img src=\")[^\"]*");
            Matcher m1 = MY_PATTERN1.matcher(data);
            while (m1.find()) {
                URLs.add(m1.group());
            }

            // Display size is read here too, because this runs in the constructor, before onCreate
            // has set the fields.
            Display display =((WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();

            for (int i = 0; i < URLs.size() ; i++) { //imgURLs & Bitmap Initializing

                String ImageUrl = URLs.get(i);

                String[] imageFileNameTokens = ImageUrl.split("/");
                String finalFileName = imageFileNameTokens[imageFileNameTokens.length - 1];

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(activity.getFilesDir() + "/" + finalFileName, opt);


                int mImageWidth = opt.outWidth;
                int mImageHeight = opt.outHeight;

                // Example: a 2160x3840 image on a 1080x1920 display gives min(2, 2) = 2. A smaller
                // image gives 0, which checkHeapSize treats as 1.
                int samplesizeValue = Math.min(mImageWidth/displayWidth, mImageHeight/displayHeight);
                isAvailable = checkHeapSize(mImageWidth, mImageHeight, samplesizeValue);

                if (!isAvailable) {
                    break;
                }
            }
        } else {
            Log.v(TAG, "fileData is null");
        }

        return isAvailable;
    }

    /**
     * Rebuilds the given container with one ImageView per <img> in the HTML. Each image is paired
     * with the <a href> of the same index for its click action. A failed heap check, a null bitmap
     * or invalid data closes the current popup.
     */
    private void getImageViewData(String data, View imageViewScrollView) {

        ((ViewGroup)imageViewScrollView).removeAllViews();

        // Empty data counts as invalid without running the regex, so it takes the close path at
        // the end.
        final boolean isValidImageViewData = !TextUtils.isEmpty(data) ? checkImageViewData(data) : false;
        if(isValidImageViewData) {

            List<String> URLs = new ArrayList<String>();
            List<String> links = new ArrayList<String>();

            Pattern MY_PATTERN1 = Pattern.compile("(?<=<img src=\")[^\"]*");
            Matcher m1 = MY_PATTERN1.matcher(data);
            while (m1.find()) {
                URLs.add(m1.group());
            }

            Pattern MY_PATTERN2 = Pattern.compile("(?<=<a href=\")[^\"]*");
            Matcher m2 = MY_PATTERN2.matcher(data);
            while (m2.find()) {
                links.add(m2.group());
            }

            if(URLs.size() != 0) {

                for (int i = 0; i < URLs.size() ; i++) {

                    String ImageUrl = URLs.get(i);
                    // Pairing is by position only: with 3 images and 2 links, the third image gets
                    // no link and no click listener.
                    final String linkUrl = i < links.size() ? links.get(i) : null;

                    String[] imageFileNameTokens = ImageUrl.split("/");
                    String finalFileName =  imageFileNameTokens[imageFileNameTokens.length - 1];

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + finalFileName, opt);

                    int mImageWidth = opt.outWidth;
                    int mImageHeight = opt.outHeight;

                    // The decode just below uses bitmapSamplingValue, which this call has just
                    // set.
                    int samplesizeValue = Math.min(mImageWidth/displayWidth, mImageHeight/displayHeight);
                    boolean isPass = checkHeapSize(mImageWidth, mImageHeight, samplesizeValue);
                    if (!isPass) {
                        Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");

                        close();
                        return;
                    }

                    // The same options object is reused for the real decode. With
                    // inJustDecodeBounds off, it now returns pixels at the chosen sample size.
                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = bitmapSamplingValue;

                    opt.inPurgeable = true;  // allow the system to purge the pixel data
                    opt.inDither = false;

                    Bitmap imageBitmap = BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + finalFileName, opt);

                    // An image that cannot be decoded removes both the image file and the entry's
                    // HTML file. The constructor and the checks will not offer this entry again
                    // until it is stored again.
                    if (null == imageBitmap) {
                        Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");

                        File imageFile = new File(activity.getFilesDir() + "/" + finalFileName);

                        if (imageFile.exists()) {
                            boolean deleteResult = imageFile.delete();
                            Log.v(TAG, "file is deleted : " + deleteResult);
                        }

                        final JSONObject object = currentUrl;
                        File htmlFile = new File(context.getFilesDir(), getFileNameFromUrl(object));
                        if (htmlFile.exists()) {
                            boolean deleteResult = htmlFile.delete();
                            Log.v(TAG, "html file is deleted : " + deleteResult);
                        }

                        close();
                        return;
                    }

                    currentBitmap.add(imageBitmap);

                    // The width fills the display minus both side margins, and the height keeps
                    // the bitmap's aspect ratio. Example: 1080 - 2*54 = 972, and a 1000x2000
                    // bitmap gets 972x1944.
                    int dw = activity.getWindowManager().getDefaultDisplay().getWidth() - widthMargin*2;
                    int dh = imageBitmap.getHeight() * dw / imageBitmap.getWidth();

                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(dw, dh));
                    imageView.setImageBitmap(imageBitmap);

                    // The same marker order and rules apply as in shouldOverrideUrlLoading. Here,
                    // though, self, userId and plain links load in linkWebView over the images,
                    // not in a popup WebView.
                    if (!TextUtils.isEmpty(linkUrl)) {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // for AdKey
                                if (isCrossPromotionView()) {
                                    sendAppClick();
                                }

                                if(linkUrl.contains("http://[run]")){

                                    Log.d(TAG, "RUN WINDOW");

                                    sendClickLog();

                                    String openUrl = linkUrl.substring("http://[run]".length());

                                    DialogUtility.showRunorInstallGame(activity, gameUrl, openUrl, getAdKey(), new Runnable() {
                                        @Override
                                        public void run() {
                                            close();
                                        }
                                    });

                                }else if(linkUrl.contains("http://[blankLink]")){

                                    Log.d(TAG, "NEW WINDOW");

                                    sendClickLog();

                                    String openUrl = linkUrl.substring("http://[blankLink]".length());
                                    startActivityFromUrl(openUrl);

                                }else if(linkUrl.contains("http://[userIdLink]")){

                                    Log.d(TAG, "USERID WINDOW");

                                    sendClickLog();

                                    String openUrl = linkUrl.substring("http://[userIdLink]".length());

                                    linkWebView.setVisibility(View.VISIBLE);

                                    if (openUrl.contains("?")) {
                                        openUrl = openUrl + "&userId=" + playerID;
                                        linkWebView.loadUrl(openUrl);
                                    } else {
                                        openUrl = openUrl + "?userId=" + playerID;
                                        linkWebView.loadUrl(openUrl);
                                    }
                                }else if(linkUrl.contains("http://[selfLink]")){

                                    Log.d(TAG, "CURRENT WINDOW");

                                    sendClickLog();

                                    String openUrl = linkUrl.substring("http://[selfLink]".length());

                                    linkWebView.setVisibility(View.VISIBLE);

                                    linkWebView.loadUrl(openUrl);
                                } else if(linkUrl.contains("market://details?id=")){

                                    Log.d(TAG, "DEFAULT WINDOW");

                                    sendClickLog();

                                    startActivityFromUrl(linkUrl);

                                } else if (!TextUtils.isEmpty(linkUrl) && !linkUrl.contains("#")) {

                                    // Any other link is opened in linkWebView unless it contains
                                    // "#", so "#" links do nothing and are not logged.
                                    Log.d(TAG, "DEFAULT WINDOW");

                                    sendClickLog();

                                    linkWebView.setVisibility(View.VISIBLE);

                                    linkWebView.loadUrl(linkUrl);

                                }
                            }
                        });
                    }

                    // add view to root
                    ((ViewGroup)imageViewScrollView).addView(imageView);
                }

            } else {

                return;
            }
        } else {
            Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
            close();
        }
    }

    /**
     * Logs a click with the entry's seq, which defaults to 0, and its segment ids, each -1 when
     * "segmentInfo" or the field is missing. Nothing is sent when currentUrl is null.
     */
    final void sendClickLog() {
        if (null != currentUrl) {
            int csId = -1;
            long hId = -1;
            long sId = -1;

            int seq = currentUrl.optInt("seq", 0);

            JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");

            if (segmentInfo != null) {
                csId = segmentInfo.optInt("csId", -1);
                hId = segmentInfo.optLong("hId", -1);
                sId = segmentInfo.optLong("sId", -1);
            }
            ZalvovanLog.clickPopupView(webViewLocation, seq, csId, hId, sId);
        }
    }

    /**
     * Detaches every child of the root layout, including the WebViews and image views, before the
     * dialog itself is dismissed.
     */
    @Override
    public void dismiss() {
        // remove all contents that included in wrapper View.
        if (null != mainView) {
            ((ViewGroup)mainView).removeAllViews();
        }

        super.dismiss();
    }
}
