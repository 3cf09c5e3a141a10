/*
 * Opens the SDK's web popups (notice, promotion, coupon, customer support, review, exit, free
 * charge, cafe, quick menu and reward) through public static methods. Most methods log their
 * parameters and read the current activity from the SessionImpl singleton. They stop early if
 * there is no session, and coupon, review and cafe also stop when there is no game token.
 * Otherwise they wrap the caller's listener so each event is logged and then reposted on the
 * activity's UI thread, and hand the work to PopupImpl, UiViewImpl or CustomerSupportImpl. A
 * session must therefore exist before any view is shown. The exit view reads a shared static flag
 * at click time, and the nested types are the listeners and values these calls take or return.
 */
package net.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.customersupport.impl.CustomerSupportImpl;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.popup.impl.PopupImpl;
import net.zalvovan.uiview.UiViewImpl;

/**
 * SDK 에서 제공하는 Web 뷰 형태의 UI 관련 Class 이다.<BR>
 * 해당 UI Class 내 구현된 method 는 게임 회원 정보를 이용한다.<BR>
 * 
 */
public class UiView {
    // --------------------------------------------------------------------------------
    // @name constants
    // 
    // --------------------------------------------------------------------------------
    /**
     * 사용자 ID 가 들어갈 요청 링크와 변환되는 문자열 정의<BR>
     */
	public static final String USER_ID_URL = "http://[userIdLink]";
    
    /**
     * showCafeView() 함수 호출 시 유저 정보에 따른 현재 URL 을 자동 세팅하기 위한 문자열 정의<BR>
     * [Use] 게임사에서 해당 문자열을 이용하여 현재 URL 을 세팅함<BR>
     */
	public static final String CURRENT_WINDOW_URL = "http://[selfLink]";
	
    
    /**
     * 로그인페이지용프로모션(메인) <BR>
     * @see #showPromotionView(int, UiView.ShowViewListener)
     */
	public static final int LOC_PROMOTION_MAIN = 1;
    /**
     * 메인페이지내 이벤트용프로모션 <BR>
     * @see #showPromotionView(int, ShowViewListener)
     */
	public static final int LOC_PROMOTION_EVENT = 2;
    /**
     * 기타용프로모션 <BR>
     * @see #showPromotionView(int, ShowViewListener)
     */
	public static final int LOC_PROMOTION_ETC = 3;

    /**
     * Notice locations. showNoticeView accepts only these two values and reports onFailed for any
     * other. They reuse the numbers 1 and 2 of the promotion constants but form a separate set,
     * checked only by showNoticeView.
     */
    public static final int LOC_NOTICE_INTRO = 1;
    public static final int LOC_NOTICE_INGAME = 2;

    // --------------------------------------------------------------------------------
    // @name variables
    // 
    // --------------------------------------------------------------------------------
    
    /**
     * exitView 에서 Process 종료 옵션
     */
    public static boolean isExitViewProcessKill = true;
    
    // --------------------------------------------------------------------------------
    // @name fields
    // 
    // --------------------------------------------------------------------------------
    
    final static String TAG = UiView.class.getName();

    // --------------------------------------------------------------------------------
    // @name static
    // 
    // --------------------------------------------------------------------------------
    /**
     * Intro 에서 Notice Web 페이지를 표시하기 위해 사용한다.<BR>
     * 
     * @param location
     *              공지 위치
     * @param listener
     *             공지 View에서 발생되는 Event 처리를 위한 {@link ShowViewListener}
     */
    public static void showNoticeView(int location, final ShowViewListener listener) {

        String message = "Parameters\n"
            + "location : " + location + "\n"
            + "listener : " + listener;
        // The parameter text built above goes both to the API-call log and to the debug log, so
        // the two entries show the same values.
        Log.APICalled("void UiView.showNoticeView()", message);
        
        Log.d(TAG, message);
        // The activity comes from the session, not from the caller. The same pattern is in every
        // show method, so a view always opens on whatever activity the session currently holds.
        Activity activity = SessionImpl.getInstance().getActivity();
        // With no activity there is no UI thread to post to, so onFailed is called directly on the
        // caller's thread. Later failure paths are posted through runOnUiThread instead.
        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.d(TAG, "showNoticeView_callback onFailed");
            Log.APICallback("void UiView.showNoticeView()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        // Range check against the two notice constants. For example, location 3 fails here even
        // though 3 is a valid promotion location.
        if (location != LOC_NOTICE_INTRO && location != LOC_NOTICE_INGAME) {
            Log.e(TAG, "Invalid param location is wrong. location : " + location);
            Log.d(TAG, "showNoticeView_callback onFailed");
            Log.APICallback("void UiView.showNoticeView()", "Wrong location value\nonFailed");
            if (listener != null) {
                final ShowViewListener finalListener = listener;
                // runOnUiThread runs the action at once when the caller is already on the UI
                // thread, and queues it otherwise, so onFailed may arrive before or after this
                // method returns.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalListener.onFailed();
                    }
                });
            }
            return;
        }

        // Wraps the caller's listener so every event is logged and then handed to the caller on
        // the activity's UI thread.
        ShowViewListener showListener = new UiView$2(listener, activity);
        // Only location 1 or 2 reaches PopupImpl. Events from the notice popup come back through
        // the wrapper built just above.
        PopupImpl.getInstance().showNotice(location, null, showListener, false);
    }

    /**
     * Promotion Web 페이지를 팝업 형태로 표시하고 Control 한다.<BR>
     * 
     * @param location
     *              배너위치(1:로그인페이지용배너, 2:이벤트용배너, 3:기타용배너 등등)
     * @param listener
     *             배너 View에서 발생되는 Event 처리를 위한 {@link ShowViewListener}<BR>
     * @see #showPromotionView(int, net.zalvovan.UiView.ShowViewListener)
     */
    public static void showPromotionView(int location,boolean isIntro, ShowViewListener listener){
        // Delegates to the two-argument overload, which does all validation, logging and callback
        // delivery.
        showPromotionView(location, listener);
    }

    /**
     * Promotion Web 페이지를 팝업 형태로 표시하고 control 한다.<BR>
     * 
     * @param location
     *              배너위치(1:로그인페이지용배너, 2:이벤트용배너, 3:기타용배너 등등)
     * @param listener
     *             배너 View에서 발생되는 Event 처리를 위한 {@link ShowViewListener}<BR>
     */
    public static void showPromotionView(int location,final ShowViewListener listener){

        String message = "Parameters\n"
                + "location : " + location + "\n"
                + "listener : " + listener;
        Log.APICalled("void UiView.showPromotionView()", message);
        Log.d(TAG, message);
        // Declared final because the Runnable below and the wrapper capture it.
        final Activity activity = SessionImpl.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.d(TAG, "showPromotionView_callback onFailed");
            Log.APICallback("void UiView.showPromotionView()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
        } else if (location < 1) {
            Log.e(TAG, "Invalid param location is wrong : " + location);
            Log.d(TAG, "showPromotionView_callback onFailed");
            Log.APICallback("void UiView.showPromotionView()", "location is less than 1\nonFailed");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed();
                    }
                });
            }
        } else {
            // Wraps the caller's listener before the popup is shown, so every event from PopupImpl
            // is logged and then delivered through the activity.
            ShowViewListener showListener = new UiView$4(listener, activity);
            PopupImpl.getInstance().showWebView(location, true, showListener, false);
        }
    }

    /**
     * CouponView 를 제공한다.<BR>
     * @param listener  {@link ShowViewListener}<BR>
     *
     */
    public static void showCouponView(final ShowViewListener listener) {

        String message = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void UiView.showCouponView()", message);
        Log.d(TAG, message);
        // Kept in a local variable because the game token is read from the same session after the
        // activity check.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.d(TAG, "showCouponView_callback onFailed");
            Log.APICallback("void UiView.showCouponView()", "Activity is null\nonFailed");
            if(listener != null){
                listener.onFailed();
            }
            return;
        }else {
            // TextUtils.isEmpty is true for both a null and an empty token, so the coupon view
            // needs a logged-in session with a token. The failure is posted to the UI thread like
            // the other validation failures.
            if(TextUtils.isEmpty(sessionImpl.getGameToken())) {
                Log.e(TAG, "Not authenticated");
                Log.d(TAG, "showCouponView_callback onFailed");
                Log.APICallback("void UiView.showCouponView()", "Not authenticated\nonFailed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
                return;
            }
            // Relays open, close, failure and reward to the caller on the UI thread, after
            // logging each one.
            ShowViewListener showListener = new UiView$6(listener, activity);

            // Unlike notice and promotion, the coupon view is given the activity directly,
            // together with the logging wrapper.
            UiViewImpl.getInstance().showCoupon(activity, showListener);
        }

    }
	
	   /**
     * 게임 고객센터를 Popup 형태로 표시한다.<BR>
     * 
     * @param page
     *              고객지원 View에서 제공하는 {@link CustomerSupportPage} 항목
     * @param listener
     *             고객지원 View의 Show 여부에 대한 callback method
     */
    public static void showCustomerSupportView(CustomerSupportPage page, final ShowViewListener listener) {

        String message = "Parameters\n"
                + "page : " + page + "\n"
                + "listener : " + listener;
        Log.APICalled("void UiView.showCustomerSupportView()", message);
        Log.d(TAG, message);
        // Not final here, because the wrapper receives the activity through its constructor rather
        // than by capture.
        Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.d(TAG, "showCustomerSupportView_callback onFailed");
            Log.APICallback("void UiView.showCustomerSupportView()", "Activity is null\nonFailed");
            if (listener != null) {
                // Synchronous failure on the caller's thread, as in the other no-session paths.
                listener.onFailed();
            }
            return;
        }
    
        // A null page is not an error: it falls back to Home with a warning, and the local
        // parameter is reassigned so showConsult never receives null.
        if(page == null){
            Log.w(TAG,"page is null. set Home");
            page = CustomerSupportPage.Home;
        }
        // Logging wrapper whose events are relayed back through the activity. It is created after
        // the page default so it covers only an actual showConsult call.
        ShowViewListener showListener = new UiView$7(listener, activity);
        CustomerSupportImpl.getInstance().showConsult(activity, page, showListener);
    }
    
    /**
     * 게임 서포트 리뷰를 Popup 형태로 표시한다.<BR>
     * 
     * @param listener 만족도조사 View의 Show 여부에 대한 callback method
     */
    public static void showGameReviewView(final ShowViewListener listener) {

        String message = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void UiView.showGameReviewView()", message);
        Log.d(TAG, message);
        SessionImpl sessionImpl = SessionImpl.getInstance();
        // Final because the Runnable in the token check captures it.
        final Activity activity = sessionImpl.getActivity();
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.d(TAG, "showGameReviewView_callback onFailed");
            Log.APICallback("void UiView.showGameReviewView()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }else {
            // The review view requires a non-empty game token, just like coupon and cafe. The
            // message variable is reused for both log lines.
            if(TextUtils.isEmpty(sessionImpl.getGameToken())) {
                message = "Not authenticated";
                Log.e(TAG, message);
                Log.d(TAG, "showGameReviewView_callback onFailed");
                Log.APICallback("void UiView.showGameReviewView()", message + "\nonFailed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
                return;
            }
        }
        // Forwards each event from CustomerSupportImpl, including the review reward, to the
        // caller on the UI thread after logging it.
        ShowViewListener showListener = new UiView$9(listener, activity);
        // The review is shown by CustomerSupportImpl with the same activity that was checked
        // above.
        CustomerSupportImpl.getInstance().showReview(activity, showListener);
    }
    
    /**
     * Click handler for the one-argument showExitView. It reads isExitViewProcessKill at click
     * time, so changing the flag after the popup opens still takes effect.
     */
    private static  class UiViewOnClickListener
    // --------------------------------------------------------------------------------
    // @name listener
    // 
    // --------------------------------------------------------------------------------
    implements View.OnClickListener {
        /**
         * The activity that was current when showExitView ran. It is not re-read from the session
         * at click time.
         */
        private final Activity activity;
        UiViewOnClickListener(Activity activity){
            this.activity = activity;
        }
        @Override
        public void onClick(View v) {
            Log.v(TAG,"isExitViewProcessKill : " + isExitViewProcessKill);
            // With process kill off, only this activity is finished and the app process keeps
            // running.
            if(!isExitViewProcessKill) {
                activity.finish();
                return;
            }else {
                // Starts the home screen first so the app leaves the foreground, then ends the
                // process.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                // Process.killProcess on the app's own pid ends the whole process, including all
                // activities and threads, and no listener is told about it.
                new Thread(new Runnable() {
                    public void run() {
                        Process.killProcess(Process.myPid());
                    }
                }).start();
            }
        }
    }
    // --------------------------------------------------------------------------------
    // @name Exit View
    // 
    // --------------------------------------------------------------------------------

    /**
     * Game Exit 화면을 표시해주는 Method<BR>
     * 
     * @param gameLinkUrl
     *              게임에 대한 링크 값
     */
    public static void showExitView(String gameLinkUrl) {

        String message = "Parameters\n"
            + "gameLinkUrl : " + gameLinkUrl;
        Log.APICalled("void UiView.showExitView()", message);
        
        Log.d(TAG, message);
        // With no session this overload returns silently: there is no listener and nothing is
        // reported back.
        Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            return;
        }
        // A new click handler is built per call and bound to the activity current at this moment.
        PopupImpl.getInstance().showExit(gameLinkUrl, new UiViewOnClickListener(activity));    
    }

    /**
     * Game Exit 화면을 표시해주는 Method<BR>
     * 
     * @param gameLinkUrl
     *              게임에 대한 링크 값
     */
    public static void showExitView(final String gameLinkUrl, final CloseGameListener listener) {

        String message = "Parameters\n"
            + "gameLinkUrl : " + gameLinkUrl + ", listener : " + listener;

        Log.APICalled("void UiView.showExitView()", message);
        
        Log.d(TAG, message);
        final Activity activity = SessionImpl.getInstance().getActivity();
        // Returns without calling the listener, so a caller waiting for onGameClosed gets no
        // signal when there is no session.
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            return;
        }
        final PopupImpl instance = PopupImpl.getInstance();
        // Logs the close and reposts it to the caller on the UI thread. A null caller listener is
        // tolerated and only the log entries are written.
        final CloseGameListener gameClosedListener = new CloseGameListener() {
            @Override
            public void onGameClosed() {
                Log.d(TAG, "showExitView_callback onGameClosed");
                Log.APICallback("void UiView.showExitView()", "onGameClosed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGameClosed();
                        }
                    });
                }
            }
        };
        // Unlike the one-argument overload, clicking here neither finishes the activity nor kills
        // the process and ignores isExitViewProcessKill. It closes the popup and leaves shutdown
        // to the caller's onGameClosed.
        instance.showExit(gameLinkUrl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG,"closeGame clicked");
                // The popup is closed before the listener is notified, so the game's handler runs
                // with the exit view already dismissed.
                instance.closeExit();
                gameClosedListener.onGameClosed(); 
            }
        });
    }
    // --------------------------------------------------------------------------------
    // @name Free Charge View
    // 
    // --------------------------------------------------------------------------------
    /**
     * 무료과금 Promotion Web 페이지를 팝업 형태로 표시하고 구매를 진행한다.<BR> 
     * <BR>
     * 
     * @param listener
     *              배너 View에서 발생되는 Event 처리를 위한 {@link ShowViewListener}
     */
    public static void showFreeChargeView(final ShowViewListener listener) {
        
        String message = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void UiView.showFreeChargeView()", message);
        
        Log.d(TAG, message);
        final Activity activity = SessionImpl.getInstance().getActivity();
        // Free charge checks only the session; no game token is required here, unlike coupon,
        // review and cafe.
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.APICallback("void UiView.showFreeChargeView()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        
        // Each of the four callbacks is written out inline. It logs the event and, when a caller
        // listener exists, reposts the same method on the UI thread.
        ShowViewListener showListener = new ShowViewListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "showFreeChargeView_callback onRewarded");
                Log.APICallback("void UiView.showFreeChargeView()", "onRewarded");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRewarded();
                        }
                    });
                }
            }

            @Override
            public void onOpened() {
                Log.d(TAG, "showFreeChargeView_callback onOpened");
                Log.APICallback("void UiView.showFreeChargeView()", "onOpened");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOpened();
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "showFreeChargeView_callback onFailed");
                Log.APICallback("void UiView.showFreeChargeView()", "onFailed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "showFreeChargeView_callback onClosed");
                Log.APICallback("void UiView.showFreeChargeView()", "onClosed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClosed();
                        }
                    });
                }
            }
        };
        
        // Shown through UiViewImpl with the checked activity and the wrapper.
        UiViewImpl.getInstance().showFreeCharge(activity, showListener);
    }
    // --------------------------------------------------------------------------------
    // @name Cafe
    // 
    // --------------------------------------------------------------------------------
    /**
     * Cafe 게시판 Web 페이지<BR>
     * 
     * @param cafeID
     *              cafe에 대한 ID
     * @param listener
     *              Cafe View에서 발생되는 Event 처리를 위한 {@link ShowViewListener}
     */
    public static void showCafeView(String cafeID, final ShowViewListener listener) {
       
        String message = "Parameters\n"
                + "cafeID : " + cafeID + ", listener : " + listener;
        Log.APICalled("void UiView.showCafeView()", message);
        
        Log.d(TAG, message);
        SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();
        
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.APICallback("void UiView.showCafeView()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }else {
            // Same token rule as coupon and review: a null or empty game token fails before the
            // cafe view is requested.
            if(TextUtils.isEmpty(sessionImpl.getGameToken())) {
                message = "Not authenticated";
                Log.e(TAG, message);
                Log.d(TAG, "showCafeView_callback onFailed");
                Log.APICallback("void UiView.showCafeView()",  message + "\nonFailed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
                return;
            }
        }
        // Inline wrapper with the same log-then-repost pattern as the free charge view.
        ShowViewListener showListener = new ShowViewListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "showCafeView_callback onRewarded");
                Log.APICallback("void UiView.showCafeView()", "onRewarded");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRewarded();
                        }
                    });
                }
            }

            @Override
            public void onOpened() {
                Log.d(TAG, "showCafeView_callback onOpened");
                Log.APICallback("void UiView.showCafeView()", "onOpened");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOpened();
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "showCafeView_callback onFailed");
                Log.APICallback("void UiView.showCafeView()", "onFailed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "showCafeView_callback onClosed");
                Log.APICallback("void UiView.showCafeView()", "onClosed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClosed();
                        }
                    });
                }
            }
            
        };
        
        // cafeID is passed through unchanged. A null or empty id is not checked here.
        UiViewImpl.getInstance().showCafe(activity,cafeID, showListener);
    }
    
    // --------------------------------------------------------------------------------
    // @name Show Quick View
    // 
    // --------------------------------------------------------------------------------
    /**
     * 퀵메뉴 항목을 제공하는 팝업 View를 준다.
     * @param options 제공할 퀵메뉴 항목
     * @param listener 퀵메뉴 View에서 발생하는 이벤트 처리를 위한 {@link ShowViewListener}
     */
    public static void showQuickMenuView(QuickMenuOptions options, ShowViewListener listener) {
        
        String message = "Parameters\n"
                + "options : " + options + ", listener : " + listener;
        Log.APICalled("void UiView.showQuickMenuView()", message);
        
        Log.d(TAG, message);
        // The activity is needed only for the UI-thread reposts; UiViewImpl receives the options
        // and wrapper without it.
        final Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.APICallback("void UiView.showQuickMenuView()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        // The parameter is not declared final here, so a final copy is made for the anonymous
        // class to capture.
        final ShowViewListener finalListener = listener;
        ShowViewListener showListener = new ShowViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "showQuickMenuView_callback onOpened");
                Log.APICallback("void UiView.showQuickMenuView()", "onOpened");
                if (finalListener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onOpened();
                        }
                    });
                }
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "showQuickMenuView_callback onClosed");
                Log.APICallback("void UiView.showQuickMenuView()", "onClosed");
                if (finalListener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onClosed();
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "showQuickMenuView_callback onFailed");
                Log.APICallback("void UiView.showQuickMenuView()", "onFailed");
                if (finalListener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onFailed();
                        }
                    });
                }
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "showQuickMenuView_callback onRewarded");
                Log.APICallback("void UiView.showQuickMenuView()", "onRewarded");
                if (finalListener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onRewarded();
                        }
                    });
                }
            }
        };

        // Options go through as given, including null. Which menu items appear depends on the
        // QuickMenuOptions enable methods.
        UiViewImpl.getInstance().showQuickMenuView(options, showListener);

    }
    
    /**
     * 퀵메뉴 View를 감춘다.
     */
    public static void hideQuickMenuView() {
        // No session check: hiding is forwarded even before a session exists, and the call is
        // logged with a null parameter text.
        Log.APICalled("void UiView.hideQuickMenuView()", null);
        UiViewImpl.getInstance().hideQuickMenuView();
    }
    // --------------------------------------------------------------------------------
    // @name reward
    // 
    // --------------------------------------------------------------------------------
    
    /**
     * 보상 프로모션 뷰 데이터 요청 
     * @param rewardCodeList 조회할 데이터의 코드 리스트
     * @param listener 이벤트 처리를 위한 {@link RequestRewardViewDataListener}
     */
    public static void reqeustRewardViewData(List<String> rewardCodeList, final RequestRewardViewDataListener listener) {
        
        String message = "Parameters\n"
                + "rewardCodeList : " + rewardCodeList + "\n"
                + "listener : " + listener;
        Log.APICalled("void UiView.reqeustRewardViewData()", message);
        
        Log.d(TAG, message);
        final Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            // With no session this method reports through onReceived with a Result and an empty
            // list rather than a failure callback. The call is made synchronously on the caller's
            // thread.
            Result result = new Result(196610, "Activity is null");
            // A fresh empty list, so the listener never receives a null list on this path.
            List<RewardViewData> list = new ArrayList<>();
            message = result + "\n"
                    + "rewardViewDataList : " + list;
            Log.d(TAG, "reqeustRewardViewData_callback " + message);
            Log.APICallback("void UiView.reqeustRewardViewData()", message);
            if (listener != null) {
                listener.onReceived(result, list);
            }
            return;
        }

        final RequestRewardViewDataListener finalListener = listener;
        // result and rewardViewDataList are final parameters so the Runnable can capture them and
        // pass the same objects to the caller on the UI thread.
        RequestRewardViewDataListener requestListener = new RequestRewardViewDataListener() {
            @Override
            public void onReceived(final Result result, final List<RewardViewData> rewardViewDataList) {
                String message = result + "\n"
                        + "rewardViewDataList : " + rewardViewDataList;
                Log.d(TAG, "reqeustRewardViewData_callback " + message);
                Log.APICallback("void UiView.reqeustRewardViewData()", message);
                if (finalListener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onReceived(result, rewardViewDataList);
                        }
                    });
                }
            }
        };
        // rewardCodeList is forwarded unchecked, so null or empty lists are left to UiViewImpl.
        UiViewImpl.getInstance().requestRewardItemWebView(rewardCodeList, requestListener);
    }

    /**
     * 보상 프로모션 view를 화면에 표시한다. <br>
     * @param rewardCodeList 보여줄 웹페이지의 코드에 부합하는 보상 프로모션
     * @param listener 보상 프로모션 뷰에서 발생하는 각종 이벤트 처리를 위한 {@link ShowViewListener}
     */
    public static void showRewardView(List<String> rewardCodeList, final ShowViewListener listener) {

        String message = "Parameters\n"
                + "rewardCodeList : " + rewardCodeList + "\n"
                + "listener : " + listener;
        Log.APICalled("void UiView.showRewardView()", message);
        Log.d(TAG, message);

        // The reward view needs only a session, not a game token.
        final Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG , "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            Log.APICallback("void UiView.showRewardView()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        // Same four-callback wrapper as the free charge and cafe views. Every event is logged even
        // when the caller passed no listener.
        ShowViewListener showViewListener = new ShowViewListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "showRewardView_callback onRewarded");
                Log.APICallback("void UiView.showRewardView()", "onRewarded");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRewarded();
                        }
                    });
                }
            }

            @Override
            public void onOpened() {
                Log.d(TAG, "showRewardView_callback onOpened");
                Log.APICallback("void UiView.showRewardView()", "onOpened");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOpened();
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "showRewardView_callback onFailed");
                Log.APICallback("void UiView.showRewardView()", "onFailed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "showRewardView_callback onClosed");
                Log.APICallback("void UiView.showRewardView()", "onClosed");
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClosed();
                        }
                    });
                }
            }
        };

        // Unlike most other views, the reward view is given only the code list and the wrapper,
        // not the activity.
        UiViewImpl.getInstance().showRewardView(rewardCodeList, showViewListener);
    }

    // --------------------------------------------------------------------------------
    // @name listener and types
    // 
    // --------------------------------------------------------------------------------

    /**
     * Events of the views shown by this class.
     */
    public interface ShowViewListener {
        /**
         * The wrappers in this class deliver these callbacks on the activity's UI thread. The
         * exception is onFailed for a missing session, which is called directly on the caller's
         * thread.
         */
        void onOpened();
        void onClosed();
        void onFailed();
        void onRewarded();
    }

    /**
     * Called on the UI thread after the exit popup's close button was clicked. Only the
     * two-argument showExitView uses it.
     */
    public interface CloseGameListener {
        void onGameClosed();
    }

    /**
     * Result of {@link #reqeustRewardViewData(List, RequestRewardViewDataListener)}.
     */
    public interface RequestRewardViewDataListener {
        /**
         * On the no-session path rewardViewDataList is empty, never null. Otherwise the list is
         * whatever UiViewImpl reports.
         */
        void onReceived(Result result, List<RewardViewData> rewardViewDataList);
    }

    /**
     * Each page pairs a number with a page string. The strings do not always match the constant
     * names, for example Inquiry gives "consult" and InquiryHistory gives "myList".
     */
    public enum CustomerSupportPage {
        Home(0, "home"),  FAQ(1, "faq"),  Inquiry(2, "consult"),  Guide(3, "guide"),  InquiryHistory(4, "myList");

        private int value;
        private String pageName;

        /**
         * The value and name are set once per constant and exposed only through the getters below.
         */
        private CustomerSupportPage(int value, String name) {
            this.value = value;
            this.pageName = name;
        }

        public int getValue() {
            return this.value;
        }

        public String getPageName() {
            return this.pageName;
        }
    }

    /**
     * One reward of the achievement server.
     */
    public static class RewardViewData {
        /**
         * All four fields are set once in the constructor and never changed.
         */
        private final String rewardCode;
        private final String gameName;
        private final String rewardDescription;
        private final String itemImageUrl;

        public RewardViewData(String rewardCode, String gameName, String rewardDescription, String itemImageUrl) {
            this.rewardCode = rewardCode;
            this.gameName = gameName;
            this.rewardDescription = rewardDescription;
            this.itemImageUrl = itemImageUrl;
        }

        public String getGameName() {
            return gameName;
        }

        public String getRewardDescription() {
            return rewardDescription;
        }

        public String getItemImageUrl() {
            return itemImageUrl;
        }

        /**
         * Used in the reward log messages, since the list's own toString calls this for each
         * element.
         */
        @Override
        public String toString() {
            return "rewardCode : " + rewardCode + ", gameName : " + gameName
                    + ", rewardDescription : " + rewardDescription + ", itemImageUrl : " + itemImageUrl;
        }
    }

    /**
     * Direction in which the quick menu opens.
     */
    public enum QuickMenutype {
        /**
         * Passed to UiViewImpl through getMenuType.
         */
        TOP_TO_BOTTOM, RIGHT_TO_LEFT, BOTTOM_TO_TOP, LEFT_TO_RIGHT
    }

    /**
     * Options of {@link #showQuickMenuView(QuickMenuOptions, ShowViewListener)}. The customer support,
     * notice and more games menus are on; the cafe and fan page menus are on once their ids are set.
     */
    public static class QuickMenuOptions {
        /**
         * The layout values are stored exactly as passed. Width, height and the two percentages
         * are not range-checked in this class.
         */
        private final QuickMenutype menuType;
        private final int width;
        private final int height;
        private final int positionXPercent;
        private final int positionYPercent;
        /**
         * Optional entries set after construction. Null means the matching menu item is off.
         */
        private String cafeID;
        private String facebookFanPageID;
        private String facebookFanPageUrl;

        public QuickMenuOptions(QuickMenutype menuType, int width, int height, int positionXPercent, int positionYPercent) {
            this.menuType = menuType;
            this.width = width;
            this.height = height;
            this.positionXPercent = positionXPercent;
            this.positionYPercent = positionYPercent;
        }

        /**
         * Any non-null value turns the cafe item on, including an empty string. Passing null turns
         * it off again.
         */
        public void setCafeID(String cafeID) {
            this.cafeID = cafeID;
        }

        /**
         * ID and URL are always set together, but whether the fan page item is on depends only on
         * the URL.
         */
        public void setFacebookFanPage(String facebookFanPageID, String facebookFanPageUrl) {
            this.facebookFanPageID = facebookFanPageID;
            this.facebookFanPageUrl = facebookFanPageUrl;
        }

        public QuickMenutype getMenuType() {
            return menuType;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getPositionXPercent() {
            return positionXPercent;
        }

        public int getPositionYPercent() {
            return positionYPercent;
        }

        public String getCafeID() {
            return cafeID;
        }

        public String getFacebookFanPageUrl() {
            return facebookFanPageUrl;
        }

        public String getFacebookFanPageID() {
            return facebookFanPageID;
        }

        /**
         * Constant true, independent of any field, so the customer support item is always enabled.
         */
        public boolean isEnableCustomerSupportView() {
            return true;
        }

        /**
         * Constant true, so the notice item is always enabled.
         */
        public boolean isEnableNoticeView() {
            return true;
        }

        /**
         * True once setCafeID has been given any non-null value. For example, "" enables it and
         * null disables it.
         */
        public boolean isEnableCafeView() {
            return cafeID != null;
        }

        /**
         * Constant true, so the more-games item is always enabled.
         */
        public boolean isEnableMoreGamesView() {
            return true;
        }

        /**
         * Checks the URL only. A fan page ID set together with a null URL leaves the item off.
         */
        public boolean isEnableFanPageView() {
            return facebookFanPageUrl != null;
        }

        /**
         * Used in the parameter log of showQuickMenuView to record every option, including unset
         * ones as null.
         */
        @Override
        public String toString() {
            return "menuType : " + menuType + ", width : " + width + ", height : " + height
                    + ", positionXPercent : " + positionXPercent + ", positionYPercent : " + positionYPercent
                    + ", cafeID : " + cafeID + ", facebookFanPageID : " + facebookFanPageID
                    + ", facebookFanPageUrl : " + facebookFanPageUrl;
        }
    }
}
