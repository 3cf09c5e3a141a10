/*
 * Loads popup settings from a server and shows notice, promotion web-view and exit dialogs over
 * the session's activity. initialize starts requestMarblePopInfo, whose callback stores the
 * web-view list and exit data, caches the exit image and runs preLoading. preLoading picks entries
 * into showUrls and fetches HTML pages, rewriting their image tags to files under the app's files
 * directory. popupStatus (0 idle or failed, 1 loading, 2 loaded) and a queue of deferred Runnables
 * let showWebView wait for that load, and both show methods also defer to the session's own queue
 * while the session is uninitialised or initialising. The isCalledNotice and isCalledPromotion
 * flags reject a second direct request while one is active, and helper methods translate marker
 * links and send click and close logs.
 */
package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance (see getInstance) whose fields hold both the loaded server data and
 * per-request flags, so separate show calls affect each other through them.
 */
public class PopupImpl {

    /**
     * Log tag: the fully qualified class name.
     */
    static final String TAG = PopupImpl.class.getName();

    /**
     * Holder idiom: the JVM loads this class, and so builds the instance, only on the first
     * getInstance call, and class initialisation makes that one-time construction thread-safe.
     */
    private static class PopupImplHolder {
        static final PopupImpl instance = new PopupImpl();
    }

    /**
     * Returns the process-wide instance; every caller shares the dialogs, flags, queue and loaded
     * popup data below.
     */
    public static PopupImpl getInstance() {
        return PopupImplHolder.instance;
    }

    /**
     * Package-private, so code outside this package goes through getInstance.
     */
    PopupImpl() {
    }

    /**
     * Most recently created dialogs; each show method replaces its reference with a new dialog,
     * and onDestroy dismisses whichever exist.
     */
    ExitDialog exitDialog;
    NoticeDialog noticeDialog;
    WebViewDialog webViewDialog;

    /**
     * Null until showWebView has built a dialog on the UI thread.
     */
    public WebViewDialog getWebViewDialog() {
        return webViewDialog;
    }
    /**
     * Load state of popup data: 0 before loading or after a failed load, 1 while the request is in
     * flight, 2 once the response was parsed; volatile so a write made in the network callback is
     * seen by threads that read it later.
     */
    volatile int 		popupStatus = 0;

    /**
     * Each flag marks a request in progress so a second direct call fails; it is cleared on
     * failure paths, on an empty notice list, on web-view dismissal, or through the public
     * setters.
     */
    volatile boolean	isCalledNotice = false;
    volatile boolean	isCalledPromotion = false;

    /**
     * Runnables deferred until the popup load ends; the requestMarblePopInfo callback drains it
     * after both success and failure, so waiting callers get an answer either way.
     */
    volatile Queue queue = new LinkedList<>();

    /**
     * Server data from the last successful load; exitView starts as an empty object, so showExit
     * before loading passes the text {} to the dialog.
     */
    JSONObject exitView = new JSONObject();
    JSONArray webViews = new JSONArray();

    /**
     * Web-view entries chosen by preLoading and handed to WebViewDialog; recreated empty on each
     * successful load, then filled by preLoading.
     */
    ArrayList showUrls = new ArrayList();

    /**
     * Maps a location number to a List of web-view JSON objects, read by getWebViewData; the
     * annotation silences the lint hint to use SparseArray for integer keys.
     */
    @SuppressLint("UseSparseArrays")
    private Map showUrlMap = new HashMap();
    /**
     * Location used as the showUrlMap key and as the location value in click and close logs.
     */
    private int currentLocation = 0;

    /**
     * Streams the resource at dimg_path into tmp, then renames tmp to file, so file never holds a
     * half-written download. Returns true once the copy finished and both streams closed; the
     * rename outcome does not change the result. Any IOException, such as a malformed URL or a
     * network error, gives false.
     */
    private boolean saveBitmapToFile(String dimg_path, File file, File tmp){
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL url    = new URL(dimg_path);

            in    = url.openStream();
            // download into the temp file first, then move it into place
            out   = new FileOutputStream(tmp);

            int bytes_read;
            byte[] buffer = new byte[2048];

            // read returns -1 at end of stream; each pass writes only the bytes_read bytes
            // actually filled, so the last, shorter chunk is not padded.
            while((bytes_read = in.read(buffer)) != -1){
                out.write(buffer, 0, bytes_read);
            }
            in.close();
            out.close();
            result = true;

            if(tmp != null && tmp.canRead()) {
                if (tmp.renameTo(file)) {
                    tmp.delete();
                }
            }

        }
        catch( IOException e ){
        }
        return result;
    }

    /**
     * Caches an image in the app's files directory under its URL's last path segment, downloading
     * only when no file of that name exists yet. Returns true if the file was already there or the
     * download succeeded, false if it failed. Example: a URL ending in /img/a.png is stored as
     * a.png after being downloaded into a.pngtemp. The cache is keyed by name only, so a changed
     * image under the same name is not fetched again.
     */
    final boolean saveBitmapFromUrl(String image_url){
        final Context context = SessionImpl.getInstance().getApplicationContext();
        final StringBuffer logBuffer = new StringBuffer();

        logBuffer.append("preLoading UiView imageUrl\n");
        logBuffer.append(image_url).append("\n");

        boolean result = true;
        String tmp = image_url.split("/")[image_url.split("/").length - 1];
        String file_path = tmp + "temp";
        File file = new File(context.getFilesDir(), tmp);
        File tmp_file = new File(context.getFilesDir(), file_path);

        // On failure any file with the final name is deleted, so a later call downloads again
        // instead of treating it as cached.
        if (file == null || !file.exists()) {
            if(saveBitmapToFile(image_url, file, tmp_file)) {
                logBuffer.append("preLoading webViewPopUp image cache completed\n");
                Log.v(TAG, logBuffer.toString());
            } else {
                if (file != null && file.exists()) {
                    file.delete();
                }
                result = false;

                Log.v(TAG, logBuffer.toString());
            }
        } else {
            logBuffer.append("preLoading UiView image is already cached\n");
            logBuffer.append("preLoading UiView End");

            Log.v(TAG, logBuffer.toString());

        }
        return result;
    }

    /**
     * Fetches an HTML page, downloads every image its img src attributes point to and rewrites
     * those src values to local file URLs. The page is stored through DataManager under its URL's
     * last path segment only when every image downloaded; otherwise nothing is stored, and
     * preLoading fetches again while getFileData still returns null for that name. The parsing
     * runs on the session thread pool, or on a new thread when the pool is null, so the blocking
     * downloads stay off the callback's thread. An empty or null URL does nothing.
     */
    private void getHTMLData(String _url){
        if(!TextUtils.isEmpty(_url)) {
            final SessionImpl session = SessionImpl.getInstance();
            final Context context = session.getApplicationContext();

            String[] array = _url.split("/");

            final String webViewFileName = array[array.length - 1];

            HttpAsyncTask task = new HttpAsyncTask(_url, "GET");
            Map<String, String> params = new HashMap<>();

            task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(final Result result, final String response) {
                    ThreadPoolExecutor threadPool = session.getThreadPool();
                    final Runnable PopupTask = new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                ArrayList al = new ArrayList();
                                String str = response;

                                //extract image url
                                Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
                                // The lookbehind matches only a src value written exactly as <img
                                // src=" with one space and double quotes; other spellings are left
                                // as they are.
                                Matcher m = p.matcher(str);

                                while (m.find()) {
                                    al.add(m.group());
                                }

                                String[] fileNames = new String[al.size()];
                                String[] replaceStrings = str.split("(?<=<img src=\")[^\"]*");
                                StringBuffer htmlData = new StringBuffer();
                                StringBuffer imageFileList = new StringBuffer();

                                boolean isComplete = true;

                                // A failed download is logged and marks the page incomplete, but
                                // the loop goes on so the remaining images are still cached.
                                for (int i = 0; i < al.size(); i++) {
                                    String imgUrl = (String) al.get(i);

                                    //Image Download
                                    if (!saveBitmapFromUrl(imgUrl)) {
                                        Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i+1) + "'s Image Download FAIL.");
                                        isComplete = false;
                                    } else {
                                        Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i+1) + "'s Image Download SUCCESS.");
                                    }

                                    //extract image name from image url
                                    String[] array = imgUrl.split("/");
                                    fileNames[i] = array[array.length - 1];
                                }

                                for (int j = 0; j < replaceStrings.length; j++) {
                                    htmlData.append(replaceStrings[j]);

                                    // Only the first fileNames.length pieces get a path after
                                    // them; the piece after the last image gets none.
                                    if (j + 1 <= fileNames.length) {
                                        htmlData.append("file://" + context.getFilesDir() + "/");
                                        htmlData.append(fileNames[j]);
                                        imageFileList.append(fileNames[j] + "/");
                                    }
                                }

                                if(isComplete) {
                                    Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + "Image Download COMPLETE.");
                                    DataManager.insertHtmlToDB(context, webViewFileName, htmlData.toString());
                                }
                            }
                        }
                    };

                    if(threadPool == null){
                        new Thread(PopupTask).start();
                    }else {
                        threadPool.execute(PopupTask);
                    }

                }
            });
        }
    }

    /**
     * Walks webViews and keeps each entry whose DataManager.loadTransactions value for its fileUrl
     * differs from today's date in yyyyMMdd form (default locale), appending it to showUrls;
     * entries whose value equals today's date are left out. For kept entries of webViewTypeCd "0",
     * the HTML page is fetched through getHTMLData unless DataManager already holds data under the
     * URL's last path segment.
     */
    final void preLoading(){
        final Context context = SessionImpl.getInstance().getApplicationContext();
        ArrayList jsonArrays = new ArrayList();

        int i;
        // A JSONException stops copying at the first bad element; entries before it are still
        // processed.
        try {
            for (i = 0; i < webViews.length(); i++) {
                jsonArrays.add(webViews.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for(i = 0; i < jsonArrays.size(); i++) {
            String imgUrl = ((JSONObject) jsonArrays.get(i)).optString("fileUrl");

            String fileRegDate = DataManager.loadTransactions(context, imgUrl);
            if (!fileRegDate.equals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()))) {

                JSONObject jOb = (JSONObject) jsonArrays.get(i);
                String webViewTypeCd = jOb.optString("webViewTypeCd");

                final StringBuffer logBuffer = new StringBuffer();

                logBuffer.append("preLoading UiView fileUrl\n");
                logBuffer.append(imgUrl).append("\n");

                // Only type "0" entries are HTML pages to preload; other kept types go into
                // showUrls with no download.
                if (webViewTypeCd.equals("0")) {
                    String[] array = imgUrl.split("/");
                    if (DataManager.getFileData(context, array[array.length - 1]) == null) {
                        Log.v(TAG, logBuffer.toString());

                        getHTMLData(imgUrl);
                    } else {
                        logBuffer.append("preLoading UiView fileUrl is already cached");
                        Log.v(TAG, logBuffer.toString());
                    }
                }

                showUrls.add(jOb);
            }
        }

    }

    /**
     * Starts the popup-data request unless one is already running. popupStatus becomes 1 before
     * the request is sent, so calls arriving meanwhile return at once; showWebView instead queues
     * itself and waits for the callback below.
     */
    private void requestMarblePopInfo() {
        if(1 == popupStatus) {
            // popup 초기화 호출 중
            Log.v(TAG, "popupStatus : " + popupStatus);
            return;
        }

        popupStatus = 1;
        SessionImpl session = SessionImpl.getInstance();
        PopupNetwork.requestMarblePopInfo(
                session.getApplicationContext(),
                session.getUrl("marblePopUrl"),
                session.getPlayerID(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        // On success both JSON sections replace the stored ones, showUrls is reset
                        // so preLoading rebuilds it from scratch, and the exit image is cached
                        // before the state becomes 2. A missing key throws JSONException and puts
                        // the state back to 0, as does a failed request, so a later initialize
                        // call can try again.
                        if (result.isSuccess()) {
                            try {
                                JSONObject resultObj = new JSONObject(response);
                                JSONObject responseObj = resultObj.getJSONObject("webView");
                                webViews = responseObj.getJSONArray("webViews");
                                exitView = resultObj.getJSONObject("exitView");
                                showUrls = new ArrayList();

                                String imgUrl = exitView.getJSONObject("game").optString("imgUrl");
                                saveBitmapFromUrl(imgUrl);
                                preLoading();

                                popupStatus = 2;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                popupStatus = 0;
                            }
                        } else {
                            popupStatus = 0;
                        }

                        // Popup 초기화 로직 끝났으니까 여기서 초기화 관련 큐 비워야함
                        while(queue.peek() != null) {
                            // Each queued Runnable is a showWebView retry with isFromQueue true;
                            // it runs only after popupStatus is final, so it opens the dialog when
                            // the state is 2 and reports failure otherwise.
                            Log.d(TAG, "queue poll...");
                            ((Runnable) queue.poll()).run();
                        }
                    }
                });
    }

    /**
     * Builds the cookie map handed to the notice and web-view dialogs: game code, market, time
     * zone, default-locale language and a fixed channelingCode, plus region, player id (under both
     * userId and playerID) and game token from the session. Empty or null region and token become
     * empty strings so those keys are always present; playerId is stored as returned, even when
     * null.
     */
    public Map getCookieForPromotionView() {
        SessionImpl session = SessionImpl.getInstance();

        String gameCode = Configuration.getGameCode();
        String marketType = Configuration.getMarket();
        String timeZone = Utils.getTimeZone();

        Map hashMap = new HashMap();
        String playerId = null;
        String gameToken = null;
        String regionId = null;

        hashMap.put("gameCode", gameCode);
        hashMap.put("channelingCode", "100");
        hashMap.put("timeZone", timeZone);
        hashMap.put("marketType", marketType);
        hashMap.put("NS_Lang", Locale.getDefault().toString());

        regionId = session.getRegion();
        if(TextUtils.isEmpty(regionId)){
            hashMap.put("NS_Region", new String());
        }else{
            hashMap.put("NS_Region", regionId);
        }

        playerId = session.getPlayerID();
        hashMap.put("userId", playerId);
        hashMap.put("playerID", playerId);

        gameToken = session.getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            hashMap.put("gameToken", new String());
        }else{
            hashMap.put("gameToken", gameToken);
        }

        // only the keys are logged so the game token stays out of the log
        Log.v(TAG, "cookie : " + hashMap.keySet());

        return hashMap;
    }

    /**
     * Public entry point for loading popup data; it returns at once, the data arrives in the
     * request callback, and the call is ignored while a load is already in progress.
     */
    public void initialize() {
        Log.v(TAG, "popup initialize");

        requestMarblePopInfo();
    }

    /**
     * Creates and shows the notice dialog on the UI thread for the list URL baseUrl/gameCode/list,
     * e.g. base B and game code G give B/G/list. Cookies from getCookieForPromotionView are set
     * for three hosts, each in bare and leading-dot form, before show so the dialog's pages can
     * read them. isCalledNotice is not cleared here; that is left to the caller's failure paths
     * and to setIsCalledNotice.
     */
    final void showNotice(final String title, final UiView.ShowViewListener showViewListener) {
        final SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        String baseUrl = session.getUrl("noticeUrl");

        String gameCode = Configuration.getGameCode();

        final String noticeListUrl = baseUrl + "/" + gameCode + "/list";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String gameInfoUrl = session.getUrl("gameInfoUrl");

                noticeDialog = new NoticeDialog(
                        activity,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                        noticeListUrl,
                        gameInfoUrl,
                        title,
                        showViewListener
                );

                Map cookies = getCookieForPromotionView();
                CookieHelper.setCookies(activity, "portal-one.example", cookies);
                CookieHelper.setCookies(activity, ".portal-one.example", cookies);
                CookieHelper.setCookies(activity, "portal-two.example", cookies);
                CookieHelper.setCookies(activity, ".portal-two.example", cookies);
                CookieHelper.setCookies(activity, "portal-three.example", cookies);
                CookieHelper.setCookies(activity, ".portal-three.example", cookies);

                noticeDialog.show();
            }
        });
    }

    /**
     * Public notice entry point. The checks run in order: a queued retry fails if the session
     * never reached INITIALIZED; a direct call fails while another notice request is active;
     * otherwise the request is marked active and is either parked on the session queue (NONE also
     * starts session initialisation, INITIALIZING just waits) or carried out. For location 1 only
     * the unread count is fetched first and the dialog opens only if it is non-zero; any other
     * location opens the dialog at once.
     */
    public void showNotice(final int location, final String title, final UiView.ShowViewListener showViewListener, boolean isFromQueue) {
        final SessionImpl session = SessionImpl.getInstance();
        SessionImpl.SessionStatus status = session.getStatus();
        final Activity activity = session.getActivity();

        if(isFromQueue && status.compare(SessionImpl.SessionStatus.INITIALIZED) < 0) {
            // 초기화 도중 실패한 경우
            Log.e(TAG, "" + "Fail to get sdk constants");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showViewListener.onFailed();
                }
            });
            isCalledNotice = false;
            return;
        }

        if(!isFromQueue && isCalledNotice) {
            // Already API called 인 경우
            Log.e(TAG, "Already API called : showNotice");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showViewListener.onFailed();
                }
            });
            isCalledNotice = false;
            return;
        }
        // Set before the session checks, so a second direct call made while this one waits in the
        // session queue is rejected.
        isCalledNotice = true;

        /*
        session이 초기화 되지 않은 경우
         */
        if(SessionImpl.SessionStatus.NONE == status) {
            Log.d(TAG, "session not initialized. waiting...");

            // The queued retry passes isFromQueue true, which skips the duplicate check because
            // this request already set the flag.
            session.getQueue().add(new Runnable() {
                @Override
                public void run() {
                    showNotice(location, title, showViewListener, true);
                }
            });
            session.initialize();
            return;
        }

        /*
        session이 초기화 되는 중일 때
         */
        if(SessionImpl.SessionStatus.INITIALIZING == status) {
            Log.d(TAG, "session initialing.. waiting...");
            session.getQueue().add(new Runnable() {
                @Override
                public void run() {
                    showNotice(location, title, showViewListener, true);
                }
            });
            return;
        }

        // Notice 노출 로직
        if (location == 1) {
            // 로그인 직후 Notice를 바로 오픈하지 않고 Notice갯수만 체크하고 불필요한 렌더링 방지

            // 노티스갯수 호출

            PopupNetwork.getNoticeCount(
                    session.getUrl("webviewUrl"),
                    Configuration.getGameCode(),
                    Configuration.getMarket(),
                    new HttpAsyncTask.HttpAsyncTaskListener() {
                        @Override
                        public void onReceive(Result result, String response) {
                            if (result.isSuccess()) {
                                try {
                                    JSONObject resultObj = new JSONObject(response);
                                    int nonReadCount = resultObj.optInt("totalCount");

                                    // A missing rtnCode defaults to -99, so only responses
                                    // carrying 0 or -1 go on and any other code fails. These
                                    // listener calls run directly in the network callback, not
                                    // through runOnUiThread as the earlier failure paths do.
                                    int rtnCode = resultObj.optInt("rtnCode", -99);
                                    if ((rtnCode != 0) && (rtnCode != -1)) {
                                        showViewListener.onFailed();
                                        isCalledNotice = false;
                                        return;
                                    }

                                    // No unread notices: the request ends as closed rather than
                                    // failed, and no dialog is opened.
                                    if (nonReadCount == 0) {
                                        showViewListener.onClosed();
                                        isCalledNotice = false;
                                        return;
                                    }

                                    // The flag stays set while the dialog is shown.
                                    showNotice(title, showViewListener);
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showViewListener.onFailed();
                                    isCalledNotice = false;
                                }
                            } else {
                                Log.w(TAG, "Fail to get notice count : " + result.getMessage());
                                showViewListener.onFailed();
                                isCalledNotice = false;
                            }
                        }
                    });
        } else {
            showNotice(title, showViewListener);
        }
    }


    /**
     * Dismisses every dialog created so far; the references are kept, so a later call dismisses
     * them again.
     */
    public void onDestroy() {
        if(exitDialog != null) exitDialog.dismiss();
        if(noticeDialog != null) noticeDialog.dismiss();
        if(webViewDialog != null) webViewDialog.dismiss();
    }

    /**
     * Builds and shows the exit dialog on the UI thread with the stored exitView JSON as text, the
     * game-info URL read now on the calling thread, and the caller's link and close listener.
     */
    public void showExit(final String gameLinkUrl, final android.view.View.OnClickListener closeGameListener) {
        final SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        String gameInfoUrl = session.getUrl("gameInfoUrl");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitDialog = new ExitDialog(
                        activity,
                        closeGameListener,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                        exitView.toString(),
                        gameInfoUrl,
                        gameLinkUrl
                );

                exitDialog.show();
            }
        });
    }

    /**
     * Dismisses the exit dialog only when it exists and is showing; if showExit was never called
     * it just logs an error.
     */
    public void closeExit() {
        if(exitDialog == null) {
            Log.e(TAG, "exitDialog is null");
        } else {
            if(exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        }
    }

    /**
     * Public promotion web-view entry point. Queued retries fail first if the session never
     * reached INITIALIZED or the popup load did not reach state 2; a direct call fails while a
     * promotion request is active. Then the request waits on the session queue, or on this class's
     * queue while popup data is missing (state 0 also starts initialize) or loading, before the
     * dialog is built. Unlike showNotice, these failure callbacks are invoked directly rather than
     * posted to the UI thread.
     */
    public void showWebView(final int location, final boolean isClosable, final UiView.ShowViewListener showViewListener, boolean isFromQueue) {
        final SessionImpl session = SessionImpl.getInstance();
        SessionImpl.SessionStatus status = session.getStatus();

        if(isFromQueue && status.compare(SessionImpl.SessionStatus.INITIALIZED) < 0) {
            // 초기화 도중 실패한 경우
            Log.e(TAG, "Fail to get sdk constants");
            showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }

        // Checked before the duplicate test: without it a retry drained after a failed load would
        // reach the state-0 branch, queue itself again and restart initialize.
        if(isFromQueue && 2 > popupStatus) {
            // 초기화 실패한 경우
            Log.e(TAG, "Fail to get popup Info");
            showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }

        if(!isFromQueue && isCalledPromotion) {
            // Already API called 인 경우
            Log.e(TAG, "Already API called : showPromotionView");
            showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }
        isCalledPromotion = true;

        /*
        session이 초기화 되지 않은 경우
         */
        if(SessionImpl.SessionStatus.NONE == status) {
            Log.d(TAG, "session not initialized. waiting...");

            session.getQueue().add(new Runnable() {
                @Override
                public void run() {
                    showWebView(location, isClosable, showViewListener, true);
                }
            });
            session.initialize();
            return;
        }

        /*
        session이 초기화 되는 중일 때
         */
        if(SessionImpl.SessionStatus.INITIALIZING == status) {
            Log.d(TAG, "session initialing.. waiting...");
            session.getQueue().add(new Runnable() {
                @Override
                public void run() {
                    showWebView(location, isClosable, showViewListener, true);
                }
            });
            return;
        }

        // webViews가 아직 준비가 안된 상태 = 초기화 안된 상태
        if(popupStatus == 0) {
            Log.d(TAG, "popup not initialized. waiting...");
            queue.add(new Runnable() {
                @Override
                public void run() {
                    showWebView(location, isClosable, showViewListener, true);
                }
            });
            // initialize runs after the Runnable is queued, so the drain at the end of the load
            // callback finds it.
            initialize();
            return;
        }

        // popup 초기화 호출 중
        if(1 == popupStatus) {
            Log.d(TAG, "popup initialing.. waiting...");
            queue.add(new Runnable() {
                @Override
                public void run() {
                    showWebView(location, isClosable, showViewListener, true);
                }
            });

            return;
        }

        // Popup View 노출 로직

        final Activity activity = session.getActivity();
        final String userId = session.getPlayerID();
        final String gameInfoUrl = session.getUrl("gameInfoUrl");

        // The dialog receives the showUrls list built by preLoading during the last successful
        // load.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewDialog = new WebViewDialog(
                        activity,
                        location,
                        isClosable,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                        showUrls,
                        gameInfoUrl,
                        userId,
                        showViewListener
                );

                // Dismissal ends the request, so the next direct call is accepted.
                webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.v(TAG, "webViewDialog onDismiss");
                        isCalledPromotion = false;
                    }
                });

                Map cookies = getCookieForPromotionView();
                CookieHelper.setCookies(activity, "portal-one.example", cookies);
                CookieHelper.setCookies(activity, ".portal-one.example", cookies);
                CookieHelper.setCookies(activity, "portal-two.example", cookies);
                CookieHelper.setCookies(activity, ".portal-two.example", cookies);
                CookieHelper.setCookies(activity, "portal-three.example", cookies);
                CookieHelper.setCookies(activity, ".portal-three.example", cookies);

                // When open returns this exact message the flag is cleared right away instead of
                // waiting for a dismissal.
                String result = webViewDialog.open();
                if(result.equals("There is no data to show WebView")) {
                    isCalledPromotion = false;
                }
            }
        });
    }

    /**
     * Lets code outside this class set or clear the promotion in-progress flag that guards
     * showWebView.
     */
    public void setIsCalledPromotion(boolean iscalled) {
        isCalledPromotion = iscalled;
    }

    /**
     * Lets code outside this class set or clear the notice in-progress flag that guards
     * showNotice.
     */
    public void setIsCalledNotice(boolean iscalled) {
        isCalledNotice = iscalled;
    }


    //문자열 액션 패턴이 매치되는 경우에 reload 할수 있도록 액션에 해당하는 추가 URI 반환
    public String getActionScript(String actionString) {
        // Only the two listed spellings of the prefix match, and any other string returns null.
        // The result is all text after the first action=, e.g. a string with that prefix ending in
        // ?action=abc gives abc; a matching string without action= also gives null.
        String retURL = null;
        if(actionString.startsWith("http://receiveRewardOk") ||
                actionString.startsWith("http://receiverewardok")) {
            int pos = actionString.indexOf("action=");
            if(pos > -1) {
                retURL = actionString.substring(pos + "action=".length());
                Log.v(TAG, "reload url : " + retURL);
            }

            return retURL;
        }

        return null;
    }

    /**
     * Handles links that begin with the userIdLink marker: the marker is cut off by its length and
     * the player id is added as a userId query parameter, joined with & when a query already
     * exists. Example: marker plus page?a=1 gives page?a=1&userId=P for player P, and marker plus
     * page gives page?userId=P. Other URLs return null. Since contains is tested but the first
     * marker-length characters are removed, the marker must lead the URL.
     */
    public String getUserIDUrl(String url) {
        Log.i(TAG, "USERID WINDOW");
        String userIdHost = "http://[userIdLink]";
        String link = null;
        if(url.contains(userIdHost)) {
            String userId = SessionImpl.getInstance().getPlayerID();
            link = url.substring(userIdHost.length());

            if(link.contains("?")) {
                link = link + "&userId=" + userId;
            } else {
                link = link + "?userId=" + userId;
            }
        }

        return link;
    }

    /**
     * Returns the text after a leading selfLink marker, or null when the marker is absent; as in
     * getUserIDUrl the first marker-length characters are removed, so the marker must lead the
     * URL.
     */
    public String getCurrentWindowUrl(String url) {
        String selfLinkKeyword = "http://[selfLink]";
        if(url.contains(selfLinkKeyword)) {
            return url.substring(selfLinkKeyword.length());
        }

        return null;
    }

    /**
     * Sends a click log for one web-view entry, and nothing for a null entry. A missing seq logs
     * 0, a missing segmentInfo object or field logs -1, and currentLocation is sent as the
     * location.
     */
    private void sendClickLog(JSONObject webViewInfoJson) {
        if(null == webViewInfoJson) {
            return;
        }

        int webViewSeq 	= webViewInfoJson.optInt("seq", 0);

        JSONObject segmentInfoObj = webViewInfoJson.optJSONObject("segmentInfo");

        int		channelCustomerSegmentId 	= -1;
        long	hitId 						= -1;
        long	sessionId 					= -1;

        if(null != segmentInfoObj) {
            channelCustomerSegmentId = segmentInfoObj.optInt("csId", -1);
            hitId = segmentInfoObj.optLong("hId", -1);
            sessionId = segmentInfoObj.optLong("sId", -1);
        }

        ZalvovanLog.clickPopupView(currentLocation, webViewSeq, channelCustomerSegmentId, hitId, sessionId);
    }

    /**
     * Searches the list stored for currentLocation and returns the first entry whose seq equals
     * webViewSeq. Returns null when the location has no list, nothing matches, or an entry lacks
     * an integer seq; getInt throws in that last case, which ends the scan.
     */
    private JSONObject getWebViewData(int webViewSeq) {
        JSONObject result = null;
        if(!showUrlMap.containsKey(currentLocation)) {
            return null;
        }

        try {
            Iterator iter = ((List)showUrlMap.get(currentLocation)).iterator();
            while(iter.hasNext()) {
                JSONObject temp = (JSONObject)iter.next();

                if(webViewSeq == temp.getInt("seq")) {
                    return temp;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the entry's adKey, or 0 when the entry is null or has no integer adKey.
     */
    private int getAdKey(JSONObject webViewInfo) {
        int result = 0;
        Log.v(TAG, "getAdKey.");
        if(webViewInfo == null) {
            Log.v(TAG, "getAdKey. currentUrl is null.");
            return result;
        }

        result = webViewInfo.optInt("adKey", 0);
        Log.v(TAG, "adKey : " + result);

        return result;
    }

    /**
     * Opens url with an ACTION_VIEW intent from the session activity; any exception, such as no
     * app handling the URI or a null activity, is printed and swallowed.
     */
    private void startActivityFromUrl(String url) {
        try {
            SessionImpl session = SessionImpl.getInstance();
            Activity activity = session.getActivity();

            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a close log for the entry getWebViewData finds for the given number, with the same
     * seq, segment and -1 defaults as sendClickLog; nothing is sent when no entry is found.
     */
    public void sendClosePromotionViewLog(int location) {
        JSONObject webViewInfoJson = getWebViewData(location);
        if(null != webViewInfoJson) {
            int 	webViewSeq 					= webViewInfoJson.optInt("seq", 0);
            JSONObject 	segmentInfoObj 	= webViewInfoJson.optJSONObject("segmentInfo");

            int		channelCustomerSegmentId 	= -1;
            long	hitId 						= -1;
            long	sessionId 					= -1;

            if(null != segmentInfoObj) {
                channelCustomerSegmentId = segmentInfoObj.optInt("csId", -1);
                hitId = segmentInfoObj.optLong("hId", -1);
                sessionId = segmentInfoObj.optLong("sId", -1);
            }

            ZalvovanLog.closePopupView(currentLocation, webViewSeq, channelCustomerSegmentId, hitId, sessionId);
        }
    }
}
