/*
 * Turns app, social, promotion, push, crash, latency and ad-attribution events into a map of named
 * fields and hands it to the LogImpl singleton, together with a category code and an action number
 * within that category. Most methods call sendPlatformLog. heartBeat, exitGame and
 * receivedPushExecute call savePlatformLog, which needs a Context. Most maps carry GameCode from
 * Configuration; heartBeat's map is empty, receivedPushExecute uses its guid argument, and
 * sendLatency sends the caller's map. Three static timestamps link show and close calls, so each
 * show must come before its close. The attribution methods build and send their map on the
 * session's thread pool.
 */
package net.zalvovan.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.util.Utils;

public class ZalvovanLog {
    public static final String TAG = "ZalvovanLog";

    /**
     * Category codes, passed as the first argument to LogImpl. HEART_BEAT is the exception:
     * heartBeat passes it as the action number under ACCOUNT.
     */
    public static final int ACCOUNT = 1;
    public static final int GAME_START = 3;
    public static final int APP_STATUS = 4;

    public static final int COMMUNITY = 101;
    public static final int PROMOTION = 102;
    public static final int PUSH = 103;
    public static final int ATTRIBUTION = 104;

    /**
     * Category used only by sendLatency; the caller supplies the action number.
     */
    public static final int Latency = 201;
    public static final int CRASH_REPORT = 202;
    public static final int HEART_BEAT = 99;

    /**
     * Wall-clock start times in milliseconds, written by showNoticeView and showPopupView and read
     * by the matching close call. They are static and start at 0, so a second show overwrites the
     * first, and a close with no earlier show measures from 0.
     */
    private static long noticeTime = 0L;
    private static long popupTime = 0L;
    /**
     * Holds a System.nanoTime value, which is only meaningful as a difference with a later
     * nanoTime; closeFreeChargeView converts that difference to milliseconds.
     */
    private static long freeChargeTime = 0L;

    // ---------------- Platform Log ---------------------

    public static void heartBeat(Context context) {
        // Sends an empty map, so only the category (ACCOUNT) and action (99) identify the event;
        // it goes through savePlatformLog with the given context.
        HashMap logData = new HashMap();
        LogImpl.getInstance().savePlatformLog(context, ACCOUNT, HEART_BEAT, logData);
    }

    public static void signIn(Context context) {
        Map logData = new HashMap();
        // The channel code is fixed at 100 here and in gameStart, not taken from a Channel.
        logData.put("ChannelCode", 100);
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("PlatformADID", Utils.getAdvertisingId(context));
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 2, logData);
    }

    public static void connecToChannel(Channel channel) {
        Map logData = new HashMap();
        logData.put("ActionChannelType", channel.getChannelCode());
        // The user id is read from the session for this channel, while disconnecToChannel takes it
        // from its caller instead.
        logData.put("ActionChannelUserId", SessionImpl.getInstance().getChannelID(channel));
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 8, logData);
    }

    public static void disconnecToChannel(Channel channel, String playerId) {
        Map logData = new HashMap();
        logData.put("ActionChannelType", channel.getChannelCode());
        logData.put("ActionChannelUserId", playerId);
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 9, logData);
    }

    public static void gameStart() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ChannelCode", 100);

        LogImpl.getInstance().sendPlatformLog(GAME_START, 1, logData);
    }

    public static void backGround() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        // APP_STATUS uses action 1 for background and action 2 for foreground.
        LogImpl.getInstance().sendPlatformLog(APP_STATUS, 1, logData);
    }

    public static void foreGround() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(APP_STATUS, 2, logData);
    }

    public static void getBuddyList(int playerCnt, int notPlayerCnt, Channel channel) {
        Map logData = new HashMap();
        logData.put("PlayBuddy_CNT", playerCnt);
        logData.put("UnplayBuddy_CNT", notPlayerCnt);
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ChannelCode", channel.getChannelCode());
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.COMMUNITY, 1, logData);
    }

    public static void sendMessage(Channel channel, String buddyId, String execUri) {
        Map logData = new HashMap();
        logData.put("ReceiverId", buddyId);
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ChannelCode", channel.getChannelCode());
        // ExecuteUri is added only when a URI is given, and it is form-encoded first, e.g. "a b&c"
        // becomes "a+b%26c". UTF-8 is a charset every Java runtime must support. If the catch were
        // reached, the key would be missing but the log would still be sent.
        if (execUri != null) {
            try {
                logData.put("ExecuteUri", URLEncoder.encode(execUri, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.COMMUNITY, 2, logData);
    }

    public static void postStory(Channel channel) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ChannelCode", channel.getChannelCode());
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.COMMUNITY, 3, logData);
    }

    public static void getInviteList(Channel channel, int inviterCnt) {
        Map logData = new HashMap();
        logData.put("Invite_CNT", inviterCnt);
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ChannelCode", channel.getChannelCode());
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.COMMUNITY, 6, logData);
    }

    public static void getMyProfile(Channel channel) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ChannelCode", channel.getChannelCode());
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.COMMUNITY, 7, logData);
    }

    public static void getInviterList(Channel channel) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ChannelCode", channel.getChannelCode());
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.COMMUNITY, 8, logData);
    }

    public static void deleteInviters(Channel channel) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ChannelCode", channel.getChannelCode());
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.COMMUNITY, 9, logData);
    }

    public static void showCoupon() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 6, logData);
    }

    public static void showAchievement() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 8, logData);
    }

    public static void showNoticeView() {
        // Only records the start time; no log is sent until closeNoticeView. showFreeChargeView,
        // by contrast, also sends a log.
        noticeTime = System.currentTimeMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static void closeNoticeView() {
        // Time the notice stayed open, in ms: shown at 1,000,000 and closed at 1,004,500 gives
        // RemainTime 4500. Without an earlier showNoticeView, noticeTime is still 0 and the value
        // becomes the whole current epoch time.
        long remainTime = System.currentTimeMillis() - noticeTime;

        Map logData = new HashMap();
        logData.put("RemainTime", remainTime);
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 13, logData);
    }

    public static void clickNoticeView(int noticeKey) {
        Map logData = new HashMap();
        logData.put("NoticeKey", noticeKey);
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 14, logData);
    }

    public static void showPopupView() {
        popupTime = System.currentTimeMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static void closePopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId) {
        // Same timing as closeNoticeView but using popupTime; all five ids are passed through
        // unchanged.
        long remainTime = System.currentTimeMillis() - popupTime;

        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("RemainTime", remainTime);
        logData.put("Location", location);
        logData.put("PopupKey", popupKey);
        logData.put("CrossSegmentId", crossSegmentId);
        logData.put("HistoryId", historyId);
        logData.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 15, logData);
    }

    /**
     * Sends the same fields as closePopupView except RemainTime, under action 16, and does not
     * touch popupTime.
     */
    public static void clickPopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("Location", location);
        logData.put("PopupKey", popupKey);
        logData.put("CrossSegmentId", crossSegmentId);
        logData.put("HistoryId", historyId);
        logData.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 16, logData);
    }

    public static void showExitView(int exitKey) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ExitKey", exitKey);

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 17, logData);
    }

    public static void exitGame(int exitKey) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ExitKey", exitKey);

        // exitGame needs the session's application context because it goes through
        // savePlatformLog. When that context is null, only an error is written to logcat and the
        // event is dropped.
        Context context = SessionImpl.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "context is null");
        } else {
            LogImpl.getInstance().savePlatformLog(context, ZalvovanLog.PROMOTION, 18, logData);
        }

    }

    public static void clickExitView(int exitKey) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ExitKey", exitKey);

        // Uses action 18, the same number exitGame uses, but through sendPlatformLog and without
        // needing a Context.
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 18, logData);
    }

    public static void showReviewView() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 19, logData);
    }

    public static void clickReviewButton(int clickButtoon) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        // The caller's value is stored under the key ClickButton unchanged.
        logData.put("ClickButton", clickButtoon);

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 20, logData);
    }

    public static void showGoodReviewViewSuccess() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 21, logData);
    }

    public static void rewardSuccess(String rewardCode) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("RewardCode", rewardCode);

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 22, logData);
    }

    public static void rewardFail() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 23, logData);
    }

    public static void showConsultView() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 24, logData);
    }

    public static void showFreeChargeView() {
        // Stores a monotonic nanoTime start for closeFreeChargeView and also sends its own log
        // (action 25).
        freeChargeTime = System.nanoTime();

        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 25, logData);
    }

    public static void closeFreeChargeView() {
        // Elapsed time in nanoseconds; the next line's integer division turns it into whole
        // milliseconds, e.g. 2,500,400,000 ns becomes 2500 ms.
        long remainTime = System.nanoTime() - freeChargeTime;
        remainTime = (remainTime / 1000000L);

        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("RemainTime", remainTime);

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 26, logData);
    }

    public static void clickShoutCut(String gameCode) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        // Logs both the current game (GameCode) and the game the shortcut targets (RunGameCode).
        logData.put("RunGameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 27, logData);
    }

    public static void rewardFreeCharge() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, 28, logData);
    }

    public static void updatePush() {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PUSH, 1, logData);
    }

    public static void sendPush(String playerId) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ReceiverId", playerId);

        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PUSH, 2, logData);
    }

    public static void receivePush(long senderId, int pushType, int crossSegmentId, long historyId, long segmentId) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("SenderId", senderId);
        logData.put("PushType", pushType);
        logData.put("CrossSegmentId", crossSegmentId);
        logData.put("HistoryId", historyId);
        logData.put("SegmentId", segmentId);
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PUSH, 3, logData);
    }

    /**
     * GameCode here comes from the guid argument rather than Configuration, and the log is saved
     * with the supplied context. crossSegmentId is a long here but an int in receivePush.
     */
    public static void receivedPushExecute(Context context, String guid, long senderId, long crossSegmentId, long historyId, long segmentId) {
        Map logData = new HashMap();
        logData.put("GameCode", guid);
        logData.put("SenderId", senderId);
        logData.put("CrossSegmentId", crossSegmentId);
        logData.put("HistoryId", historyId);
        logData.put("SegmentId", segmentId);
        LogImpl.getInstance().savePlatformLog(context, ZalvovanLog.PUSH, 4, logData);
    }

    public static void sendCrashReport(String crashContent) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ReportContent", crashContent);
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.CRASH_REPORT, 1, logData);
    }

    public static void sendLatency(int latencyType, Map logData) {
        // Removes any "Type" entry from the caller's own map, which is then sent itself, so the
        // caller sees that change. latencyType becomes the action number. A null map throws at
        // containsKey.
        if (logData.containsKey("Type")) {
            logData.remove("Type");
        }
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.Latency, latencyType, logData);
    }

    /**
     * Builds the fields shared by impression, install and launch: the ad key, the target game, the
     * session's player id, and the device's Android id and advertising id. It runs inside the pool
     * tasks below, so those ids are read off the calling thread.
     */
    static Map makeAttributionLog(Context context, int adKey, String targetGameCode) {
        Map logData = new HashMap();
        logData.put("GameCode", Configuration.getGameCode());
        logData.put("ADKey", adKey);
        logData.put("TargetGameCode", targetGameCode);
        logData.put("UserID", SessionImpl.getInstance().getPlayerID());
        logData.put("DeviceKey", Utils.getAndroidID(context));
        logData.put("PlatformADID", Utils.getAdvertisingId(context));

        return logData;
    }

    /**
     * The class lock is held only while the task is queued; the map is built and sent later on a
     * pool thread. The method therefore returns before logging happens, and the order of events
     * across calls depends on the pool. Action 1 marks an impression.
     */
    public static synchronized void impression(final Context context, final int adKey, final String targetGameCode) {
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Map logData = makeAttributionLog(context, adKey, targetGameCode);
                LogImpl.getInstance().sendPlatformLog(ZalvovanLog.ATTRIBUTION, 1, logData);
            }
        });
    }

    /**
     * Same as impression but action 3, and not synchronized.
     */
    public static void install(final Context context, final int adKey, final String targetGameCode) {
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Map logData = makeAttributionLog(context, adKey, targetGameCode);
                LogImpl.getInstance().sendPlatformLog(ZalvovanLog.ATTRIBUTION, 3, logData);
            }
        });
    }

    /**
     * Same as install but action 4.
     */
    public static void launch(final Context context, final int adKey, final String targetGameCode) {
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Map logData = makeAttributionLog(context, adKey, targetGameCode);
                LogImpl.getInstance().sendPlatformLog(ZalvovanLog.ATTRIBUTION, 4, logData);
            }
        });
    }
}
