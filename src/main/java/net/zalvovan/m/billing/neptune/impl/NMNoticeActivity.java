/*
 * Shows a notice page, whose URL comes in the launching intent's "url" extra, inside a WvHelper
 * web view, locked to sensor landscape or sensor portrait by the "landscape" extra. onCreate
 * builds the helper, its listener and a JavaScript bridge before it loads the URL. The helper view
 * is put on screen only when the listener's onInitialize callback fires. Page script reaches the
 * bridge under the name "NMNOTICE" to open another notice as a NMNoticeActivity with the same
 * orientation, or to finish the current one.
 */
package net.zalvovan.m.billing.neptune.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.zalvovan.m.billing.neptune.helper.Utility;
import net.zalvovan.m.billing.neptune.helper.WvHelper;
import net.zalvovan.m.billing.neptune.helper.WvHelperListener;
import net.zalvovan.m.billing.neptune.helper.WvHelperListener.WvHelperResponse;

/**
 * 인앱결제 서버에서 제공하는 공지사항을 호출하기 위한 액티비티
 * 
 */
public class NMNoticeActivity extends Activity {
    private static final String TAG = "NMNoticeActivity";

    private Context mContext;

    WvHelper mHelper;
    private HelperListener mHelperListener;
    private NoticeBridge mBridge;
    boolean mLandscape = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utility.logIAP(TAG, "NMNoticeActivity onCreate");
        super.onCreate(savedInstanceState);

        mContext = this;

        prepareActivty();

        Bundle b = getIntent().getExtras();
        String url = b.getString("url");
        mLandscape = b.getBoolean("landscape");

        // Orientation is applied before the url check, so it is set even when the activity closes
        // at once.
        if (mLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // With no url the activity leaves through onBackPressed, although the helper, listener and
        // bridge are already built.
        if (url == null) {
            onBackPressed();
            return;
        }

        requestNoticeUrl(url);
    }

    // WebViewHelper 생성하고, Bridge에서 접근할 수 있도록 처리한다.
    private void prepareActivty() {

        mHelper = new WvHelper(this);
        mHelperListener = new HelperListener(this);

        mBridge = new NoticeBridge(this, this);

        // The listener is registered here, so onInitialize and the other callbacks below report on
        // this helper, and the bridge becomes reachable from page script as NMNOTICE.
        mHelper.init(this, mHelperListener, null, null);
        mHelper.enableJavascriptInterface(mBridge, "NMNOTICE");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // The content view starts as an empty LinearLayout; the web view is added on top of it
        // later by onInitialize through addContentView.
        LinearLayout v = new LinearLayout(this);
        v.setLayoutParams(params);
        setContentView(v);

    }

    private void requestNoticeUrl(String url) {
        Utility.logIAP(TAG, "requestNoticeUrl");
        mHelper.requestWithUrl(url);
    }

    /**
     * Keeps an explicit reference to the activity for addContentView but reads the helper from the
     * enclosing instance's mHelper.
     */
    class HelperListener implements WvHelperListener {
        private final NMNoticeActivity activity;

        HelperListener(NMNoticeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onInitialize(WvHelperResponse response, String data) {
            Utility.logIAP(TAG, "Notice init " + response.getResponse() + "|" + response.getMessage());

            // The helper is passed to addContentView as a view that fills the screen, so the page
            // appears only once initialisation has called back.
            activity.addContentView(mHelper, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }

        @Override
        public void onPaymentError(WvHelperResponse response, String data) {
            Utility.logIAP(TAG, "Notice Error " + response.getResponse() + "|" + response.getMessage());

            // Disposes the helper without finishing the activity; the screen stays open until back
            // is pressed or closeNoticeBrowser runs.
            mHelper.dispose();
        }

        @Override
        public void onPaymentComplete(WvHelperResponse response, String data) {
            Utility.logIAP(TAG, "Notice Complete " + response.getResponse() + "|" + response.getMessage());

            mHelper.dispose();
        }

        @Override
        public void onPaymentFinish(WvHelperResponse response, String data) {
            Utility.logIAP(TAG, "Notice Finished " + response.getResponse() + "|" + response.getMessage());
        }
    }

    // 브라우저에서 노티스를 호출 할 수 있도록 지원 하려고 한다.
    // 추가 적으로 호출되는 노티스는 현재 Activity로 뜨고, 이동한다.
    // 언제고 종료할 수 있어야 한다.
    public class NoticeBridge {
        private final NMNoticeActivity activity;
        private final Handler handler;
        Context mContext;

        NoticeBridge(NMNoticeActivity activity, Context context) {
            this.activity = activity;
            // The Handler is created while onCreate builds the bridge, so posted runnables run on
            // the main thread, whereas WebView calls JavascriptInterface methods on a background
            // thread.
            handler = new Handler();
            mContext = context;
        }

        @JavascriptInterface
        public void openNoticeBrowser(final String url) {

            // 노티스 호출이 오면 노티스를 호출해 줘야 한다.
            handler.post(new Runnable() {
                public void run() {
                    Utility.logIAP(TAG, "openNoticeBrowser");

                    Intent intent = new Intent(mContext, NMNoticeActivity.class);
                    // With REORDER_TO_FRONT, an instance of this activity already in the task is
                    // brought forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("url", url);
                    // Passes the current orientation on so each further notice opens the same way.
                    intent.putExtra("landscape", activity.mLandscape);

                    activity.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void closeNoticeBrowser() {
            // 노티스를 빠져 나가기 위해서
            handler.post(new Runnable() {
                public void run() {
                    Utility.logIAP(TAG, "closeNoticeBrowser");
                    // Finishes only this instance; notices opened before it stay in the stack.
                    activity.finish();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        // The check compares against the fixed LANDSCAPE and PORTRAIT constants, not the sensor
        // ones set in onCreate. For example, with mLandscape true the requested value after
        // onCreate is SENSOR_LANDSCAPE, which differs from LANDSCAPE, so SENSOR_LANDSCAPE is
        // requested again on every resume.
        if (mLandscape && (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (!mLandscape && (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        super.onResume();
    }

}
