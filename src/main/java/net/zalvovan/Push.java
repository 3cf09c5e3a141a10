/*
 * Exposes static entry points for sending server pushes, changing and reading the push opt-in, and
 * scheduling or cancelling local notifications. Each method is a thin validating wrapper that
 * delegates to the PushImpl singleton. Every method first logs its arguments, then reads the
 * current Activity, and for most calls the game token, from the shared SessionImpl singleton, so a
 * session must exist before the calls can succeed. Invalid input is answered at once with a Result
 * carrying a numeric code and message. Valid calls hand PushImpl a wrapper listener that logs the
 * outcome and re-posts it to the caller's listener on the Activity's UI thread, while the
 * local-notification methods return their outcome synchronously instead.
 */
package net.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.SessionImpl;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.push.impl.PushImpl.GetRegistedDataListener;
import net.zalvovan.push.impl.PushImpl.UpdatePushListener;
import net.zalvovan.util.Utils;

import org.json.JSONObject;

/**
 * Holds only static methods and nested types; apart from the NOTICE_PUSH threshold it keeps no
 * state, and session data is read from SessionImpl again on each call.
 */
public class Push
{
    /**
     * Log tag is the fully qualified class name, "net.zalvovan.Push".
     */
    static final String TAG = Push.class.getName();
    /**
     * ID reserved for notice pushes; each "NOTICE_PUSH >= id" check below rejects this value and
     * everything under it, so caller-supplied IDs must be 1 or greater.
     */
    private static int NOTICE_PUSH = 0;
    /**
     * 푸시알림 발송 결과를 전달 받을 리스너
     */
    public interface SendPushNotificationListener {
        /**
         * 푸시알림 발송 결과를 전달합니다
         * @param result 호출 결과
         */
        public void onSend(Result result);
    }

    /**
     * 푸시알림 발송을 요청합니다.
     *
     * @param message        푸시 내용
     * @param playerIDList   푸시를 받을 유저 플레이어 아이디 목록
     * @param listener        푸시알림 발송 결과를 전달 받을 리스너
     */
    public static void sendPushNotification(final String message, final List playerIDList, final SendPushNotificationListener listener) {

        // Built only for logging; string concatenation turns a null message, list or listener into
        // the text "null" rather than failing.
        String parameters = "Parameters\n" +
                "message : " + message + "\n" +
                "playerIDList : " + playerIDList + "\n" +
                "listener : " + listener;

        // Every public method logs its call through Log.APICalled before any validation, so
        // rejected calls are still recorded, and each exit path later pairs it with
        // Log.APICallback or Log.APIReturn.
        Log.APICalled("void Push.sendPushNotification()", parameters);
        Log.d(TAG, parameters);

        // The Activity is needed both for its application context, which is what PushImpl
        // receives, and for runOnUiThread when results are delivered.
        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        // With no Activity there is nothing to post through, so the listener is invoked directly
        // on the caller's thread, unlike every later failure branch.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            // 196610 is the code this file attaches to the missing-activity and bad-argument
            // failures; only the message text tells those cases apart.
            final Result result = new Result(196610, "Activity is null");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                listener.onSend(result);
            }
            return;
        }

        // TextUtils.isEmpty treats both null and "" as missing, so either is rejected with the
        // same "message is null" result.
        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null");

            final Result result = new Result(196610, "message is null");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                // Activity.runOnUiThread runs the action immediately when already on the UI thread
                // and posts it otherwise, so from a background thread the listener fires after
                // this method has returned.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Checks run in the order activity, message, list, token, so a call with several problems
        // reports only the first one met in that order.
        if (playerIDList == null || playerIDList.size() == 0) {
            Log.e(TAG, "playerIDList is null or empty");

            final Result result = new Result(196610, "playerIDList is null or empty");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // An empty token means the session has not been authenticated; it is checked only after
        // all argument checks have passed.
        String gameToken = session.getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");

            // 196609 is used in this file only for the "Not authenticated" case, separating it
            // from the argument errors above.
            final Result result = new Result(196609, "Not authenticated");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Wrapper handed to PushImpl. It logs the outcome on whichever thread PushImpl invokes it
        // from, then relays the same Result to the caller's listener on the UI thread of the
        // activity captured at call time, even if the session's Activity changes later.
        final SendPushNotificationListener callback = new SendPushNotificationListener() {
            @Override
            public void onSend(final Result result) {
                Log.d(TAG, "sendPushNotification_callback " + result.toString());
                Log.APICallback("void Push.sendPushNotification()", result.toString());

                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSend(result);
                        }
                    });
                }
            }
        };

        // The null fourth argument marks this as a plain send; the overload below fills that slot
        // with a map holding the notificationID.
        PushImpl.getInstance().sendPush(activity.getApplicationContext(),
                                        message,
                                        playerIDList,
                                        null,
                                        callback);
    }

    /**
     * 임의의 푸시 알림 장치의 발송을 요청합니다
     *
     * @param message        푸시 알림 내용
     * @param notificationID 푸시 알림의 아이디<br>
     *                       0은 공지 푸시 알림 코드이므로 사용할 수 없음
     * @param playerIDList   푸시를 받을 유저 플레이어 아이디 목록
     * @param listener        푸시알림 발송 결과를 전달 받을 리스너
     */
    public static void sendPushNotification(final String message, final int notificationID, final List playerIDList, final SendPushNotificationListener listener) {
        // Follows the same sequence as the overload above, adding an ID check and an extra
        // parameter map for PushImpl.
        String parameters = "Parameters\n" +
                "message : " + message + "\n" +
                "notificationID : " + notificationID + "\n" +
                "playerIDList : " + playerIDList + "\n" +
                "listener : " + listener;

        Log.APICalled("void Push.sendPushNotification()", parameters);
        Log.d(TAG, parameters);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            final Result result = new Result(196610, "Activity is null");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                listener.onSend(result);
            }
            return;
        }

        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null");

            final Result result = new Result(196610, "message is null");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Rejects any ID not above NOTICE_PUSH: with NOTICE_PUSH = 0, IDs 0 and -3 fail and 1
        // passes. This check runs before the player list check, so a bad ID together with an empty
        // list reports the ID error.
        if (NOTICE_PUSH >= notificationID) {
            Log.e(TAG, "notificationId is wrong.\n " +
                    "0 : notice push\n " +
                    "can not be less than 0.\n " +
                    "notificationId : "+notificationID);

            final Result result = new Result(196610, "notificationID is wrong");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        if (playerIDList == null || playerIDList.size() == 0) {
            Log.e(TAG, "playerIDList is null or empty");

            final Result result = new Result(196610, "playerIDList is null or empty");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Token presence is checked last, after the ID and list checks, so an unauthenticated call
        // with valid arguments is the only one that gets code 196609.
        String gameToken = session.getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");

            final Result result = new Result(196609, "Not authenticated");
            Log.d(TAG, "sendPushNotification_callback " + result.toString());
            Log.APICallback("void Push.sendPushNotification()", result.toString());

            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Same relay as in the first overload: log on the PushImpl callback thread, then deliver
        // on the UI thread.
        final SendPushNotificationListener callback = new SendPushNotificationListener() {
            @Override
            public void onSend(final Result result) {

                Log.d(TAG, "sendPushNotification_callback " + result.toString());
                Log.APICallback("void Push.sendPushNotification()", result.toString());
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSend(result);
                        }
                    });
                }
            }
        };

        // Raw map carrying the ID under the key "notificationID"; the int is autoboxed, so the map
        // holds, for example, {notificationID=5}.
        Map params = new HashMap();
        params.put("notificationID", notificationID);

        PushImpl.getInstance().sendPush(activity.getApplicationContext(),
                                        message,
                                        playerIDList,
                                        params,
                                        callback);
    }


    /**
     * 푸시 수신 설정 결과를 전달 받을 리스너
     */
    public interface SetUsePushNotificationListener {
        /**
         * 푸시 수신 설정 결과를 전달합니다
         * @param result 호출 결과
         */
        public void onSet(Result result);
    }

    /**
     * 푸시 수신 설정을 변경합니다
     * @param use 푸시 수신 여부
     * @param listener 푸시 수신 설정 결과를 전달 받을 리스너
     */
    public static void setUsePushNotification(final boolean use, final SetUsePushNotificationListener listener)
    {
        String parameters = "Parameters\n" +
                "use : " + use + "\n" +
                "listener : " + listener;

        Log.APICalled("void Push.setUsePushNotification()", parameters);
        Log.d(TAG, parameters);

        // Kept in a local because the player ID and device key are read from it further down.
        final SessionImpl session = SessionImpl.getInstance();

        final Activity activity = session.getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            final Result result = new Result(196610, "Activity is null");
            Log.d(TAG, "setUsePushNotification_callback " + result.toString());
            Log.APICallback("void Push.setUsePushNotification()", result.toString());

            // Called directly on the caller's thread, because no Activity exists to post through.
            if (listener != null) {
                listener.onSet(result);
            }
            return;
        }

        // Reads the token from the same SessionImpl singleton as session above; unlike the send
        // paths, the token is forwarded to PushImpl here.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");

            final Result result = new Result(196609, "Not authenticated");
            Log.d(TAG, "setUsePushNotification_callback " + result.toString());
            Log.APICallback("void Push.setUsePushNotification()", result.toString());

            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSet(result);
                    }
                });
            }
            return;
        }

        // Final stage of the chain: it logs the outcome and posts it to the caller's listener on
        // the UI thread. It is reached only through updateListener below.
        final SetUsePushNotificationListener callback = new SetUsePushNotificationListener()
        {
            @Override
            public void onSet(final Result result)
            {
                Log.d(TAG, "setUsePushNotification_callback " + result.toString());
                Log.APICallback("void Push.setUsePushNotification()", result.toString());

                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };

        // Adapts PushImpl's UpdatePushListener to the public listener type. It logs under the
        // updatePushInfo tag and forwards the same Result unchanged to callback, so each
        // completion produces two debug log lines.
        UpdatePushListener updateListener = new UpdatePushListener()
        {
            @Override
            public void onUpdated(Result result)
            {
                Log.d(TAG, "updatePushInfo_callback " + result);

                callback.onSet(result);
            }
        };

        // Not validated here; it is passed to updatePushInfo exactly as the session returns it.
        String playerID = session.getPlayerID();

        // Device identifier for the registration. When the Android ID is null or empty, the
        // session's device key is used instead, so updatePushInfo receives one of the two.
        String androidID = Utils.getAndroidID(activity.getApplicationContext());
        if (TextUtils.isEmpty(androidID)) {
            Log.w(TAG, "setUsePushNotification. AndroidID is null");
            androidID = session.getDeviceKey();
        }

        // Unlike the overload that takes a notificationID, this path resends the whole
        // registration (player, opt-in flag, device, token) through updatePushInfo, with null in
        // the second argument.
        PushImpl.getInstance().updatePushInfo(activity.getApplicationContext(),
                                              null,
                                              playerID,
                                              use,
                                              androidID,
                                              gameToken,
                                              updateListener);
    }

    /**
     * 임의의 푸시 알림 수신 설정을 요청합니다
     *
     * @param use            푸시 수신 여부
     * @param notificationID 푸시 알림의 아이디<br>
     *                       0은 공지 푸시 알림 코드이므로 사용할 수 없음
     * @param listener        푸시 수신 설정 결과를 전달 받을 리스너
     */
    public static void setUsePushNotification(final boolean use, final int notificationID, final SetUsePushNotificationListener listener) {
        String parameters = "Parameters\n" +
                "use : " + use + "\n" +
                "notificationID : " + notificationID + "\n" +
                "listener : " + listener;

        Log.APICalled("void Push.setUsePushNotification()", parameters);
        Log.d(TAG, parameters);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            final Result result = new Result(196610, "Activity is null");
            Log.d(TAG, "setUsePushNotification_callback " + result.toString());
            Log.APICallback("void Push.setUsePushNotification()", result.toString());

            if (listener != null) {
                listener.onSet(result);
            }
            return;
        }

        // Same lower bound as the send path: an ID of 0 or below is refused. This overload has no
        // game-token check, so a valid ID goes straight to PushImpl.
        if (NOTICE_PUSH >= notificationID) {
            StringBuffer sb = new StringBuffer();
            sb.append("notificationId is wrong.");
            sb.append("\n 0 : notice push");
            sb.append("\n can not be less than 1.");
            sb.append("\n notificationId : "+notificationID);
            Log.e(TAG, sb.toString());
            Log.d(TAG, "setUsePushNotification_callback notificationID <= 0");
            Log.APICallback("void Push.setUsePushNotification()", "notificationID <= 0");

            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Result is built inside the Runnable, so it is created on the UI
                        // thread; the log lines above use plain text because no Result exists yet
                        // at that point.
                        Result result = new Result(196610, "notificationID <= 0");
                        listener.onSet(result);
                    }
                });
            }
            return;
        }

        // PushImpl reports through this public listener type directly, so unlike the overload
        // above no adapter sits between PushImpl and this relay.
        final SetUsePushNotificationListener callback = new SetUsePushNotificationListener()
        {
            @Override
            public void onSet(final Result result)
            {
                Log.d(TAG, "setUsePushNotification_callback " + result.toString());
                Log.APICallback("void Push.setUsePushNotification()", result.toString());

                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };

        // Only the opt-in flag and ID are sent; player, device and token are not passed on this
        // path.
        PushImpl.getInstance().setUsePushNotification(activity.getApplicationContext(),
                                                      use,
                                                      notificationID,
                                                      callback);
    }

    /**
     * 푸시 수신 여부 결과를 전달 받을 리스너
     */
    public interface GetUsePushNotificationListener{
        /**
         * 푸시 수신 여부 결과를 전달합니다
         * @param result 호출 결과
         * @param isUse 푸시 수신 여부
         */
        public void onGet(Result result, boolean isUse);
    }

    /**
     * 푸시 수신 설정값을 받아옵니다
     * @param listener 푸시 수신 여부 결과를 전달 받을 리스너
     */
    public static void getUsePushNotification(GetUsePushNotificationListener listener)
    {
        String parameters = "Parameters\n" +
                "listener : " + listener;

        Log.APICalled("void Push.getUsePushNotification()", parameters);
        Log.d(TAG, parameters);

        // Final so the anonymous listeners below can capture it, although the body reads only the
        // activity from it.
        final SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            final Result result = new Result(196610, "Activity is null");
            String message = result.toString() + "\n" + "isUse : " + false;
            Log.d(TAG, "getUsePushNotification_callback " + message);
            Log.APICallback("void Push.getUsePushNotification()", message);

            if (listener != null) {
                // The no-Activity failure reports isUse as false on the caller's thread, so
                // callers must check the Result before trusting the flag.
                listener.onGet(result, false);
            }
            return;
        }

        // Relay stage: logs the result together with the flag, then delivers both to the caller's
        // listener on the UI thread.
        final GetUsePushNotificationListener callback = new GetUsePushNotificationListener()
        {
            @Override
            public void onGet(final Result result, final boolean isUse)
            {
                String message = result + "\n" + "isUse : " + isUse;
                Log.d(TAG, "getUsePushNotification_callback " + message);
                Log.APICallback("void Push.getUsePushNotification()", message);

                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGet(result, isUse);
                        }
                    });
                }
            }
        };

        // Converts PushImpl's raw registration JSON into the boolean the public listener expects,
        // then passes it to callback.
        GetRegistedDataListener registedDataListener = new GetRegistedDataListener()
        {
            @Override
            public void onReceived(Result result, JSONObject registedData)
            {
                Log.d(TAG, "getRegistedDataListener_callback " + result + ", registedData : " + registedData);

                boolean isSuccess = result.isSuccess();
                // Reports opted in only on success with PushAllowFlag equal to 0. A value of 1,
                // any other value, or a missing key (optInt defaults to -1) gives false, so
                // {"PushAllowFlag":0} yields true and {} yields false. On failure the &&
                // short-circuits and registedData is never read.
                boolean isUse = (isSuccess &&
                        (registedData.optInt("PushAllowFlag", -1) == 0));

                // The original Result is passed on even when isUse is false, so callers tell
                // "opted out" from "lookup failed" only through result.isSuccess().
                callback.onGet(result, isUse);
            }
        };

        // Starts the chain getPushInfo → registedDataListener → callback → caller's listener.
        PushImpl.getInstance().getPushInfo(activity.getApplicationContext(), registedDataListener);
    }

    /**
     * 푸시 수신 설정 정보를 위한 클래스
     */
    public static class UsePush
    {
        /**
         * ID this opt-in entry applies to; the no-argument constructor sets it to 0, the
         * notice-push ID.
         */
        private int notificationID;
        private boolean isUse;

        /**
         * Default entry: notice-push ID 0 with receiving enabled.
         */
        public UsePush()
        {
            this.notificationID = 0;
            this.isUse = true;
        }

        /**
         * No range check is done here, so 0 or negative IDs are stored as given.
         */
        public UsePush(int notificationID, boolean isUse)
        {
            this.notificationID = notificationID;
            this.isUse = isUse;
        }

        /**
         * 푸시 수신 여부를 반환합니다
         *
         * @return true 푸시 수신 설정 / false 푸시 미수신 설정
         */
        public boolean isUse()
        {
            return isUse;
        }
        public void setUse(boolean isUse)
        {
            this.isUse = isUse;
        }
        
        public int getNotificationID()
        {
            return this.notificationID;
        }
        public void setNotificationID(int notiID)
        {
            this.notificationID = notiID;
        }
        /**
         * @return UsePush 객체 문자열
         */
        @Override
        public String toString()
        {
            // Produces text such as "UsePush{notificationID=3, isUse=false}", which is what the
            // list logging below prints for each element.
            StringBuffer sb = new StringBuffer();
            sb.append("UsePush{");
            sb.append("notificationID=").append(this.notificationID);
            sb.append(", isUse=").append(this.isUse);
            sb.append("}");

            return sb.toString();
        }
    }
    
    /**
     * 푸시 수신 설정 리스트를 전달 받을 리스너
     */
    public interface GetUsePushNotificationListListener {
        /**
         * usePushList is a raw List; the method doc below shows its elements being read as
         * Push.UsePush.
         */
        public void onGet(Result result, List usePushList);
    }

    /**
     * 푸시 수신 설정 값을 가져옵니다<br>
     * Push.UsePush usePush= usePushList.get(index);<br>
     * int notificationID = usePush.getNotificationID();<br>
     * @param listener 푸시 수신 설정 리스트를 전달 받을 리스너
     */
    public static void getUsePushNotificationList(GetUsePushNotificationListListener listener) {
        String parameters = "Parameters\n" +
                "listener : " + listener;

        Log.APICalled("void Push.getUsePushNotificationList()", parameters);
        Log.d(TAG, parameters);

        final SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            final Result result = new Result(196610, "Activity is null");
            // An empty list rather than null is delivered on the no-Activity failure, so the
            // listener can iterate it without a null check.
            final List usePushList = new ArrayList();
            String message = result + "\n" + "usePushList : " + usePushList;
            Log.d(TAG, "getUsePushNotificationList_callback " + message);
            Log.APICallback("void Push.getUsePushNotificationList()", message);

            if (listener != null) {
                listener.onGet(result, usePushList);
            }
            return;
        }

        // Logs the whole list through its toString, then hands the same list instance to the
        // caller's listener on the UI thread.
        final GetUsePushNotificationListListener callback = new GetUsePushNotificationListListener() {
            @Override
            public void onGet(final Result result, final List usePushList) {
                String message = result + "\n" + "usePushList : " + usePushList;
                Log.d(TAG, "getUsePushNotificationList_callback " + message);
                Log.APICallback("void Push.getUsePushNotificationList()", message);

                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGet(result, usePushList);
                        }
                    });
                }
            }
        };

        // Only the application context is passed; completion comes back through callback.
        PushImpl.getInstance().getUsePushNotificationList(activity.getApplicationContext(), callback);
    }

    /**
     * 로컬 푸시 알림을 등록합니다
     *
     * @param interval       푸시 알림을 수신할 시간 (초단위)
     * @param message        푸시 내용
     * @param notificationID 푸시 알림의 아이디<br>
     *                       0은 공지 푸시 알림 코드이므로 사용할 수 없음
     * @param soundFileName  푸시 알림시 울릴 알람음 파일명
     * @param extras         푸시 알림시 전달할 데이터
     * @return 로컬 푸시 아이디를 반환, 실패 시 -1
     */
    public static int setLocalNotification(int interval, String message, int notificationID,
                                           String soundFileName, Map extras) {
        // The log labels interval as "sec" because it is measured in seconds.
        String parameters = "Parameters\n" +
                "sec : " + interval + "\n" +
                "message : " + message + "\n" +
                "notificationID : " + notificationID + "\n" +
                "soundFileName: " + soundFileName + "\n" +
                "extras: " + extras;

        Log.APICalled("void Push.setLocalNotification()", parameters);
        Log.d(TAG, parameters);

        SessionImpl session = SessionImpl.getInstance();
        Activity activity = session.getActivity();
        // Failure is signalled by returning -1 rather than through a listener. Every rejected case
        // below returns that same value, so only the log text tells them apart.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            String msg = "Activity is null" +
                    "\n" + "localNotificationID : " + (-1);
            Log.d(TAG, msg);
            Log.APIReturn("void Push.setLocalNotification()", msg);

            return -1;
        }

        // The interval must be at least 1 second; 0 or any negative value returns -1.
        if(1 > interval) {
            Log.e(TAG, "sec is less than 1");

            String msg = "sec is less than 1" +
                    "\n" + "localNotificationID : " + -1;
            Log.d(TAG, msg);
            Log.APIReturn("void Push.setLocalNotification()", msg);

            return -1;
        }

        // Null and "" are both rejected, as in the send methods.
        if(TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null or empty");

            String msg = "message is null or empty" +
                    "\n" + "localNotificationID : " + -1;
            Log.d(TAG, msg);
            Log.APIReturn("void Push.setLocalNotification()", msg);

            return -1;
        }

        // For example, notificationID 0 or -2 returns -1, while 1 proceeds to PushImpl.
        if (NOTICE_PUSH >= notificationID) {
            Log.e(TAG, "notificationId is wrong.\n " +
                    "0 : notice push\n " +
                    "can not be less than 1.\n " +
                    "notificationId : "+notificationID);

            String msg = "notificationID is less than 0" +
                    "\n" + "localNotificationID: " + (-1);
            Log.d(TAG, msg);
            Log.APIReturn("void Push.setLocalNotification()", msg);

            return -1;
        }

        // soundFileName and extras are not checked and may be null; they are passed to PushImpl as
        // given.
        int id = PushImpl.getInstance().setLocalNotification(activity.getApplicationContext(),
                                                              interval,
                                                              message,
                                                              notificationID,
                                                              soundFileName,
                                                              extras);

        String msg = "localNotificationID : " + id;
        Log.d(TAG, msg);
        Log.APIReturn("void Push.setLocalNotification()", msg);

        // Returned unchanged; this ID is what cancelLocalNotification later takes as localPushID.
        return id;
    }

    /**
     * 등록된 로컬 푸시 알림을 해제합니다<br>
     * {@link Push#cancelLocalNotification(int)} 를 호출합니다
     *
     * @param localPushID 취소할 로컬 푸시 알림의 아이디
     * @return True(성공) / False(실패) 반환
     */
    public static boolean cancleLocalNotification(int localPushID)
    {
        // Delegates with no logic of its own, so its calls are logged under the
        // cancelLocalNotification name.
        return cancelLocalNotification(localPushID);
    }

    /**
     * 등록된 로컬 푸시 알림을 해제합니다
     *
     * @param localPushID 취소할 로컬 푸시 알림의 아이디
     * @return True(성공) / False(실패) 반환
     */
    public static boolean cancelLocalNotification(int localPushID)
    {
        String parameters = "Parameters\n" +
                "localPushID : " + localPushID;

        Log.APICalled("boolean Push.cancelLocalNotification()", parameters);
        Log.d(TAG, parameters);

        SessionImpl session = SessionImpl.getInstance();
        Activity activity = session.getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
            Log.d(TAG, "Activity is null\n" + "return : " + false);
            Log.APIReturn("boolean Push.cancelLocalNotification()", "Activity is null\n" + "return : " + false);

            return false;
        }

        // Same bound as notification IDs: a local push ID of 0 or less is refused with false
        // before PushImpl is consulted.
        if (NOTICE_PUSH >= localPushID) {
            StringBuffer sb = new StringBuffer();
            sb.append("localNotificationID is wrong.");
            sb.append("\n 0 : notice push");
            sb.append("\n can not be less than 1.");
            sb.append("\n localNotificationID : "+localPushID);
            Log.e(TAG, sb.toString());
            Log.d(TAG, "localPushID less than 1\n" + "return : " + false);
            Log.APIReturn("boolean Push.cancelLocalNotification()", "localPushID less than 1\n" + "return : " + false);

            return false;
        }

        // The boolean from PushImpl is logged and then returned unchanged.
        boolean result = PushImpl.getInstance().cancelLocalNotification(activity.getApplicationContext(), localPushID);

        String msg = "return : " + result;
        Log.d(TAG, msg);
        Log.APIReturn("boolean Push.cancelLocalNotification()", msg);

        return result;
    }

    /**
     * 이전에 발송된 모든 푸시 알림을 제거합니다
     */
    public static void deleteAllNotification()
    {
        // Passes null as the parameter text because the method takes no arguments.
        Log.APICalled("void Push.deleteAllNotification()", null);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();
        // There is no listener and no return value, so a missing Activity shows up only in the
        // error log and nothing is cleared.
        if (activity == null) {

            Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");

            return;
        }

        // Like the other calls, this hands PushImpl the application context rather than the
        // Activity itself.
        PushImpl.getInstance().deleteAllNotification(activity.getApplicationContext());
    }
}
